/**
 * Integer rectangle used for box-against-box hit tests and for reading the map tiles under its
 * four corners. sampleTiles adds the camera offset to reach map cells and writes the corner ids
 * into one static array that getTile reads, so getTile returns whatever the latest sampleTiles
 * call on any box left there. isOutOfView subtracts the camera instead, so callers shift x and y
 * between screen and world coordinates around these calls.
 */
public class CollisionBox {
//x[0]  x[1] 
// ####
//   ##
//  ##
// ####
//x[2]  x[3]	
	protected int x=0;
	protected int y=0;
	protected int w=0;
	protected int h=0;
	
	/**
	 * Shared by all instances; -1 marks a corner outside the map, and every sampleTiles call
	 * resets all four before filling them.
	 */
	static int[] tileIds={-1,-1,-1,-1};
	int mode=2;
	int effectTimer=-1;
	
	public CollisionBox(int x,int y,int width,int height){
		setBounds(x,y,width,height);
	}
	public final void setBounds(int x,int y,int width,int height){
		this.x=x;
		this.y=y;
		this.w=width;
		this.h=height;
	}
	
	public final int getRight(){
		return this.x+this.w;
	}
	public final int getBottom(){
		return this.y+this.h;
	}
	
	// true if one of the other box's corners lies inside this box
	public final boolean overlaps(CollisionBox other){
		// Edges count as inside, so boxes that only touch still overlap.
		if ((other.x>=this.x)&&(other.x<=this.getRight())&&
		    (other.y>=this.y)&&(other.y<=this.getBottom())) {
			return true;
		}
		if ((other.getRight()>=this.x)&&(other.getRight()<=this.getRight())&&
		    (other.y>=this.y)&&(other.y<=this.getBottom())) {
			return true;
		}
		if ((other.getRight()>=this.x)&&(other.getRight()<=this.getRight())&&
		    (other.getBottom()>=this.y)&&(other.getBottom()<=this.getBottom())) {
			return true;
		}
		if ((other.x>=this.x)&&(other.x<=this.getRight())&&
		    (other.getBottom()>=this.y)&&(other.getBottom()<=this.getBottom())) {
			return true;
		}

		return false;	
	}
	public final int[] sampleTiles(byte[] tileData,int[] mapInfo){
		tileIds[0]=-1;
		tileIds[1]=-1;
		tileIds[2]=-1;
		tileIds[3]=-1;
		int cellLeft=0;
		int cellTop=0;
		int cellRight=0;
		int cellBottom=0;
		
		// Map cells are 16 pixels square; e.g. x+cameraX=32 and w=20 give cellLeft 31/16=1 and
		// cellRight 51/16=3.
		cellLeft=(this.x+GameScreen.cameraX-1)/16;
		cellTop=(this.y+GameScreen.cameraY-1)/16;
		cellRight=(this.x+GameScreen.cameraX+this.w-1)/16;
		cellBottom=((this.y+GameScreen.cameraY+this.h-1))/16;

		// mapInfo[0] is read as the map width and mapInfo[1] as its height in cells, and tileData
		// is indexed row by row.
		if ((cellLeft>=0)&&(cellLeft<mapInfo[0])&&
			(cellTop>=0)&&(cellTop<mapInfo[1])) {
			tileIds[0]=tileData[cellLeft+(cellTop*mapInfo[0])];
		}
		if ((cellRight>=0)&&(cellRight<mapInfo[0])&&
			(cellTop>=0)&&(cellTop<mapInfo[1])) {
			tileIds[1]=tileData[cellRight+(cellTop*mapInfo[0])];
		}
		if ((cellLeft>=0)&&(cellLeft<mapInfo[0])&&
		    (cellBottom>=0)&&(cellBottom<mapInfo[1])) {
			tileIds[2]=tileData[cellLeft+(cellBottom*mapInfo[0])];
		}
		if ((cellRight>=0)&&(cellRight<mapInfo[0])&&
		    (cellBottom>=0)&&(cellBottom<mapInfo[1])) {
			tileIds[3]=tileData[cellRight+(cellBottom*mapInfo[0])];
		}
		
		return tileIds;
	}
	public final int getTile(int id){
		return tileIds[id];
	}
	public final void setTileX(int tile){
		x=(tile*16)+1;
	}
	public final void setTileY(int tile){
		y=tile*16;
	}
	public final boolean isOutOfView(){
		if (((x-GameScreen.cameraX)<=-16)||
		   ((x-GameScreen.cameraX)>=GameScreen.screenWidth)||
		   ((y-GameScreen.cameraY)<=0)||
		   ((y-GameScreen.cameraY)>GameScreen.screenHeight)) {
			return true;
		}
		return false;
	}
}
