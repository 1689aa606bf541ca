/**
 * A 20x20 object in the game world.
 */
public final class Block extends CollisionBox {
    
    byte speed;
    
    /**
     * Constructs a block at the specified position.
     * @param x X-coordinate.
     * @param y Y-coordinate.
     * @param size Size (unused in current implementation, hardcoded to 20).
     */
    public Block(int x, int y, int size) {
        super(x, y, 20, 20);
        
        this.speed = 1;
    }
    
    /**
     * Checks whether the block lies outside the screen.
     * @return True if the block is out of bounds.
     */
    public final boolean isOutOfBounds() {
        // A coordinate exactly on an edge counts as outside. x must be 1..screenWidth-1 and y must
        // be 1..screenHeight-1 to stay inside.
        if(this.x <= 0 || this.x >= GameScreen.screenWidth || 
           this.y <= 0 || this.y >= GameScreen.screenHeight) {
            return true;
        }
        return false;
    }
    
}
