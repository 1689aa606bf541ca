/*
 * Holds the state of one enemy: health and death, hit feedback, knockback, and a pending attack
 * direction. takeDamage starts two effects that later draw calls play out: a blink that hides
 * every other frame, and a sideways shake. probeTileTypes reads the map tile under each corner of
 * the box into the array shared through CollisionBox.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends CollisionBox {

	int enemyType;

	int health;

	int dataIndex;

	boolean alive;

	boolean wasHurt;

	/**
	 * Set to the current time on death by takeDamage and also by setKnockback, so it holds the
	 * time of whichever happened last.
	 */
	long deathTime;

	long lastHitTime;

	int knockback;

	boolean pendingAttack;

	int attackDir;

	boolean damaged;

	boolean chasing;

	boolean wandering;

	boolean fleeing;

	boolean stuckOnWall;

	boolean grounded;

	boolean dying;

	/**
	 * Shake distance in pixels. Its sign flips on each shaken draw, so the sprite jumps between +4
	 * and -4 around its place.
	 */
	int flashOffset;

	/**
	 * -1 means no shake. takeDamage sets it to 0 and draw counts it up, so the shake ends after
	 * three shaken draws.
	 */
	int flashFrame;

	/**
	 * Blink counter. takeDamage sets it to 1, and draw counts it up and returns it to 0 once it
	 * reaches 6.
	 */
	int hitFlashTimer;

	boolean flashToggle;

	SpriteAnimation sprite;

	public final CollisionBox getHitBox(){
		// Box in screen coordinates, offset by the camera.
		return new CollisionBox(x - GameScreen.cameraX, y - GameScreen.cameraY, super.w, h);
	}

/**
 * Height comes before width in this parameter list, but the super call takes width, then height.
 */
public Enemy(int x, int y, int h, int w, Image sprite, int enemyType){
		super(x, y, w, h);

		health = 200;
		dataIndex = -1;
		alive = true;
		wasHurt = false;
		lastHitTime = 0L;
		pendingAttack = false;
		damaged = false;
		chasing = false;
		wandering = false;
		fleeing = false;
		stuckOnWall = false;
		grounded = false;
		dying = false;
		flashOffset = 4;
		flashFrame = -1;
		hitFlashTimer = 0;
		flashToggle = false;

		this.sprite = new SpriteAnimation(super.w, super.h, sprite);
		setTileX(x);
		setTileY(y);
		this.enemyType = enemyType;
	}

	public final void draw(Graphics g){
		if(dying)
			return;
		// During the blink, every other draw returns before painting, and those skipped draws do
		// not advance the shake.
		if(hitFlashTimer > 0){
			if(hitFlashTimer >= 6)
				hitFlashTimer = -1;
			hitFlashTimer++;
			if(flashToggle){
				flashToggle = false;
				return;
			} else
				flashToggle = true;
		}
		if(flashFrame < 0)
			sprite.paint(g, x - GameScreen.cameraX, y - GameScreen.cameraY + 8, super.w, h);
		else {
			// Shake trace: flashFrame 0 paints at -4 and sets the offset to -4; frame 1 paints at
			// +4; frame 2 paints at -4 and reaches 3, which resets the frame to -1.
			sprite.paint(g, x - GameScreen.cameraX - flashOffset, y - GameScreen.cameraY + 8, super.w, h);
			flashOffset *= -1;
			flashFrame++;
			if(flashFrame >= 3)
				flashFrame = -1;
		}
	}

	public final void takeDamage(int damage){
		GameMain.playSound((byte)1);
		// Damage counts double while GameMain.doubleDamage is set.
		if(GameMain.doubleDamage)
			health -= damage * 2;
		else
			health -= damage;
		// Health is clamped at zero, and the death time is stamped for other code to time against.
		if(health <= 0){
			health = 0;
			alive = false;
			deathTime = System.currentTimeMillis();
		}
		damaged = true;
		flashFrame = 0;
		hitFlashTimer = 1;
	}

	public final int[] probeTileTypes(byte mapTileTypes[], int mapDimensions[]){
		// tileIds is the static array in CollisionBox, so the returned array is shared and is
		// overwritten by the next probe.
		tileIds[0] = -1;
		tileIds[1] = -1;
		tileIds[2] = -1;
		tileIds[3] = -1;
		// Columns and rows in 16-pixel tiles. The left and top edges are sampled one pixel outside
		// the box, and the right and bottom edges at the box's last pixel. Entries are top-left,
		// top-right, bottom-left, bottom-right, and any corner off the map stays -1.
		int i1 = (x - 1) / 16;
		int j1 = (y - 1) / 16;
		int k1 = (x + super.w - 1) / 16;
		int l1 = (y + h - 1) / 16;
		if(i1 >= 0 && i1 < mapDimensions[0] && j1 >= 0 && j1 < mapDimensions[1])
			tileIds[0] = mapTileTypes[i1 + j1 * mapDimensions[0]];
		if(k1 >= 0 && k1 < mapDimensions[0] && j1 >= 0 && j1 < mapDimensions[1])
			tileIds[1] = mapTileTypes[k1 + j1 * mapDimensions[0]];
		if(i1 >= 0 && i1 < mapDimensions[0] && l1 >= 0 && l1 < mapDimensions[1])
			tileIds[2] = mapTileTypes[i1 + l1 * mapDimensions[0]];
		if(k1 >= 0 && k1 < mapDimensions[0] && l1 >= 0 && l1 < mapDimensions[1])
			tileIds[3] = mapTileTypes[k1 + l1 * mapDimensions[0]];
		return tileIds;
	}

	public final void setKnockback(int dir){
		knockback = dir;
		deathTime = System.currentTimeMillis();		// use for knockback timer
		wasHurt = true;
	}

	public final void setAttack(int dir){
		pendingAttack = true;
		attackDir = dir;
	}

}
