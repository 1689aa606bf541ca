/*
 * Controls the player character. Input setters record held buttons, flip facing and pick
 * animations, update runs one physics tick, and draw paints the whip rope and plays the death and
 * respawn sequence. Each tick, update applies knockback, a 4-pixel fall, then jump and walk steps;
 * each step is followed by probeTiles and an undo when the box enters a blocking tile, and
 * updateWhip runs last while a whip is out. update caches the map arrays and offsets that
 * getHelpTile, updateWhip and setWhipHeld read. The inherited mode is 1 when facing left and 2
 * when facing right.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2 extends CollisionBox {
	/**
	 * Inset applied to x by getHelpTile; the constructor leaves it at 3.
	 */
	private int probeOffset;

	int lastScrollY;

	boolean alive;

	int runLeftAnim;

	int runRightAnim;

	int idleLeftAnim;

	int idleRightAnim;

	int runLeftStopAnim;

	int runRightStopAnim;

	int whipAnim;

	int attackWindupAnim;

	int attackAnim;

	int hangAnim;

	int duckLeftAnim;

	int duckRightAnim;

	int fallLeftAnim;

	int fallRightAnim;

	int burrowAnim;

	/**
	 * Start of the current idle or attack-pose period, measured in milliseconds by update.
	 */
	long stateStartTime;

	/**
	 * Toggles across ticks so the duck pose shows for two update calls before idle returns.
	 */
	boolean wasAttacking;

	boolean burrowed;

	/**
	 * Rise budget: 16 at takeoff, minus 6 per tick, so the player rises 8 pixels on three ticks
	 * (16, 10, 4), against the 4-pixel fall each tick.
	 */
	int jumpTimer;

	/**
	 * Only ever 48 or 0, so it acts as a flag. While set, the player drifts 6 pixels per tick in
	 * the facing direction until landing clears it.
	 */
	int recoilTimer;

	/**
	 * Set from takeoff to landing. It blocks walking input and keeps the animation when facing
	 * flips.
	 */
	private boolean wallJumping;

	boolean onGround;

	boolean bottomLeftSolid;

	boolean bottomRightSolid;

	boolean inputLocked;

	boolean dead;

	boolean jumpHeld;

	boolean leftHeld;

	boolean rightHeld,pickupHeld,whipHeld,actionHeld,stuck;

	int tapCount;

	private SpriteAnimation whipSprite;

	int whipRightFrame;

	int whipLeftFrame;

	int whipMidFrame;

	/**
	 * Hook box, kept in screen coordinates as of the throw; savedCamX and savedCamY let draw shift
	 * it as the camera scrolls.
	 */
	private CollisionBox whipBox;

	private boolean whipping;

	/**
	 * World y, 16 pixels above the ceiling tile the vertical whip hooked; the pull-up stops
	 * against it.
	 */
	private int ceilingY;

	private int savedCamY;

	private int savedCamX;

	private int whipTimer;

	boolean whipLeft,whipRight;

	private boolean nearWallLeft,nearWallRight;

	/**
	 * Progress through one side swing, 0 to 96 in steps of 4 (24 ticks), after which the direction
	 * reverses.
	 */
	private int swingPhase;

	/**
	 * 1 while an action press is in effect; update holds off the idle attack pose while it is 1.
	 */
	int attackState;

	int heldWeapon;

	boolean onHelpTile;

	int lives;

	int coins;

	int health;

	int maxHealth;

	byte knockbackDir;

	/**
	 * Counts the six knockback ticks.
	 */
	int knockbackStep;

	Image deathImage;

	/**
	 * How far the death image has risen, 2 pixels per draw up to 30.
	 */
	int deathAnimOffset;

	int[] mapSize;

	byte[] mapTiles;

	SpriteAnimation animator;

	int mapOffsetX;

	int mapOffsetY;

	/**
	 * Tile coordinates of the last checkpoint, used by draw to respawn.
	 */
	int checkpointX, checkpointY;

	public Player2(int tileX, int tileY, int height, int width, Image sprite, Image whipImage){
		super(tileX,tileY,width,height);

		probeOffset = 2;
		lastScrollY = 0;
		alive = true;
		runLeftAnim = 0;
		runRightAnim = 0;
		idleLeftAnim = 0;
		idleRightAnim = 0;
		runLeftStopAnim = 0;
		runRightStopAnim = 0;
		whipAnim = 0;
		attackWindupAnim = 0;
		attackAnim = 0;
		hangAnim = 0;
		duckLeftAnim = 0;
		duckRightAnim = 0;
		fallLeftAnim = 0;
		fallRightAnim = 0;
		burrowAnim = 0;
		stateStartTime = System.currentTimeMillis();
		wasAttacking = false;
		burrowed = false;
		jumpTimer = 0;
		recoilTimer = 0;
		wallJumping = false;
		onGround = false;
		bottomLeftSolid = false;
		bottomRightSolid = false;
		inputLocked = false;
		dead = false;
		jumpHeld = false;
		leftHeld = false;
		rightHeld = false;
		pickupHeld = false;
		whipHeld = false;
		actionHeld = false;
		stuck = false;
		whipping = false;
		ceilingY = 0;
		savedCamY = 0;
		savedCamX = 0;
		whipTimer = 0;
		whipLeft = false;
		whipRight = false;
		nearWallLeft = false;
		nearWallRight = false;
		swingPhase = 0;
		attackState = 0;
		heldWeapon = 0;
		onHelpTile = false;
		checkpointX = 0;
		checkpointY = 0;
		lives = 50;
		coins = 0;
		health = 5;
		maxHealth = 5;
		knockbackDir = 0;
		knockbackStep = 0;
		deathImage = null;
		deathAnimOffset = 0;
		mapSize = null;
		mapTiles = null;
		mapOffsetX = 0;
		mapOffsetY = 0;

		animator = new SpriteAnimation(super.w,h,sprite);
		probeOffset = 3;
		idleRightAnim = animator.addSequence(0,1,2,600);
		idleLeftAnim = animator.addSequence(2,3,2,600);
		// Sequence indices returned here are compared against animator.getSequence() throughout,
		// so each must stay distinct.
		attackWindupAnim = animator.addSequence(4,5,2,900);
		attackAnim = animator.addSequence(5,5,1,0);
		runRightAnim = animator.addSequence(6,9,4,400);
		runLeftAnim = animator.addSequence(10,13,4,400);
		runLeftStopAnim = animator.addSequence(15,15,1,0);
		runRightStopAnim = animator.addSequence(14,14,1,0);
		whipAnim = animator.addSequence(16,25,1,0);
		hangAnim = animator.addSequence(17,26,1,0);
		duckLeftAnim = animator.addSequence(19,19,1,0);
		duckRightAnim = animator.addSequence(18,18,1,0);
		fallLeftAnim = animator.addSequence(21,21,1,0);
		fallRightAnim = animator.addSequence(20,20,1,0);
		burrowAnim = animator.addSequence(22,23,2,400);

		animator.setSequence(idleRightAnim);
		// Starts facing right.
		mode = 2;
		whipSprite = new SpriteAnimation(16,16,whipImage);
		whipRightFrame = whipSprite.addSequence(2,2,1,0);
		whipMidFrame = whipSprite.addSequence(1,1,1,0);
		whipLeftFrame = whipSprite.addSequence(0,0,1,0);
		whipBox = new CollisionBox(0,0,10,10);
	}

	public final void draw(Graphics g){
		g.setClip(0,0,GameScreen.screenWidth,GameScreen.screenHeight);

		if(!alive){
			if(mode == 1)
				animator.setSequence(fallLeftAnim);
			else
				animator.setSequence(fallRightAnim);
			// The first draw after death only loads the image and plays the sound; later draws
			// raise it 2 pixels each, so the respawn decision comes after 15 more draws.
			if(deathImage == null){
				try{
					GameMain.playSound((byte)0);
					deathImage = Image.createImage("/death.png");
				} catch(IOException ioexception) {
					ioexception.printStackTrace();
				}
			} else if(deathAnimOffset < 30){
				// Anchor 20 is Graphics.TOP | Graphics.LEFT.
				g.drawImage(deathImage,x,y - (deathAnimOffset += 2),20);
			} else {
				heldWeapon = 0;
				alive = true;
				deathImage = null;
				// With a life left, the player respawns one tile above the checkpoint and returns
				// without painting this frame. Otherwise dead is set, and drawing goes on with
				// deathAnimOffset still at 30.
				if(lives > 0){
					deathAnimOffset = 0;
					health = maxHealth;
					lives--;
					heldWeapon = 0;
					attackState = 0;
					// Weapon pickups whose y is negative get it made positive again.
					if(GameScreen.pickupManager.arrowPickups != null){
						for(int i = 0; i < GameScreen.pickupManager.arrowPickups.length; i++)
							if(GameScreen.pickupManager.arrowPickups[i].y < 0)
								GameScreen.pickupManager.arrowPickups[i].y *= -1;
					}
					whipping = false;
					stuck = false;
					whipLeft = false;
					whipRight = false;
					spawnAt(checkpointX,checkpointY - 1,mapSize);
					return;
				} else
					dead = true;
			}
		}

		if(whipping){
			g.setColor(24, 186, 36);
			// Camera movement since the throw, which keeps the hook fixed in the world while the
			// view scrolls.
			int i = savedCamY - GameScreen.cameraY;
			int j = savedCamX - GameScreen.cameraX;
			if(whipSprite.getSequence() == whipMidFrame){
				g.setColor(0x330000);
				// Each rope is a dark line with an orange line one pixel beside it, running from
				// the hook to a point on the player.
				g.drawLine(whipBox.x + 5 + j, whipBox.y + i + 12, x + 10, y + 20);
				g.setColor(0xFF6600);
				g.drawLine(whipBox.x + 4 + j, whipBox.y + i + 12, x + 9, y + 20);
				whipSprite.paint(g,whipBox.x + j - 4, whipBox.y + i,16,16);
			} else if(whipSprite.getSequence() == whipRightFrame){
				g.setColor(0x330000);
				g.drawLine(whipBox.x + 12 + j, whipBox.y + i + 12, x + 10, y + 20);
				g.setColor(0xFF6600);
				g.drawLine(whipBox.x + 11 + j, whipBox.y + i + 13, x + 9, y + 21);
				whipSprite.paint(g,whipBox.x + j, whipBox.y + i,16,16);
			} else if(whipSprite.getSequence() == whipLeftFrame){
				g.setColor(0x330000);
				g.drawLine(whipBox.x + 4 + j, whipBox.y + i + 12, x + 10, y + 20);
				g.setColor(0xFF6600);
				g.drawLine(whipBox.x + 3 + j, whipBox.y + i + 11, x + 9, y + 19);
				whipSprite.paint(g,whipBox.x + j, whipBox.y + i,16,16);
			} else
				setIdleAnim();
		}
		animator.paint(g,x - 2,y + 8, super.w, h);
	}

	public final void update(byte mapTileTypes[], int mapDimensions[], int mapOffsetX, int mapOffsetY){
		// Health is refilled before the death check, so nothing kills the player while
		// GameMain.invincible is set.
		if(GameMain.invincible)
			health = maxHealth;
		if(health <= 0)
			alive = false;
		if(!alive){
			knockbackDir = 0;
			whipLeft = false;
			whipRight = false;
			whipping = false;
			jumpTimer = 0;
			recoilTimer = 0;
			wallJumping = false;
			return;
		}
		mapTiles = mapTileTypes;
		mapSize = mapDimensions;
		this.mapOffsetX = mapOffsetX;
		this.mapOffsetY = mapOffsetY;
		int ai[] = null;
		nearWallLeft = false;
		nearWallRight = false;

		// After 4.5 s of idling, the wind-up plays. Once it reaches its second frame, the attack
		// pose holds for 0.8 s, then idle returns; any other animation keeps restarting the timer.
		if(attackState != 1 && (animator.getSequence() == idleLeftAnim || animator.getSequence() == idleRightAnim)){
			if(System.currentTimeMillis() - stateStartTime >= 4500L)
				animator.setSequence(attackWindupAnim);
		} else if(animator.getSequence() == attackWindupAnim){
			if(animator.getCurrentFrame() == animator.getStartFrame(attackWindupAnim) + 1){
				animator.setSequence(attackAnim);
				stateStartTime = System.currentTimeMillis();
			}
		} else if(animator.getSequence() == attackAnim){
			if(System.currentTimeMillis() - stateStartTime >= 800L)
				setIdleAnim();
		} else
			stateStartTime = System.currentTimeMillis();
		if(animator.getSequence() == duckLeftAnim || animator.getSequence() == duckRightAnim){
			if(wasAttacking){
				setIdleAnim();
				wasAttacking = false;
			} else
				wasAttacking = true;
		}
		// Knockback lasts six ticks: it lifts 8 pixels on the first tick and shifts 2 pixels per
		// tick away from the hit (negative dir moves left). A wall hit in that direction undoes
		// the shift; jumping and walking are skipped below while it runs.
		if(knockbackDir != 0){
			burrowed = false;
			if(knockbackDir < 0){
				animator.setSequence(fallRightAnim);
				if(knockbackStep < 6){
					knockbackStep++;
					if(knockbackStep < 2)
						y -= 8;
					if(knockbackStep < 4)
						x -= 2;
					else
						x -= 2;
				} else {
					knockbackDir = 0;
					knockbackStep = 0;
					setIdleAnim();
				}
			} else {
				animator.setSequence(fallLeftAnim);
				if(knockbackStep < 6){
					knockbackStep++;
					if(knockbackStep < 2)
						y -= 8;
					if(knockbackStep < 4)
						x += 2;
					else
						x += 2;
				} else {
					knockbackDir = 0;
					knockbackStep = 0;
					setIdleAnim();
				}
			}
			ai = probeTiles(mapTiles, mapSize, this.mapOffsetX, this.mapOffsetY);
			if(knockbackDir < 0){
				if((ai[0] > 0 && ai[0] < 14) || (ai[2] > 0 && ai[2] < 14))
					x += 2;
			} else if(knockbackDir > 0 && ((ai[1] > 0 && ai[1] < 14) || (ai[3] > 0 && ai[3] < 14)))
				x -= 2;
		}
		// Gravity step. Tiles 1 to 15 under either foot count as floor.
		y += 4;
		ai = probeTiles(mapTiles, mapSize, this.mapOffsetX, this.mapOffsetY);
		if(ai[2] > 0 && ai[2] < 16)
			bottomLeftSolid = true;
		else
			bottomLeftSolid = false;
		if(ai[3] > 0 && ai[3] < 16)
			bottomRightSolid = true;
		else
			bottomRightSolid = false;
		if(!bottomLeftSolid && !bottomRightSolid){
			if(ai[2] == 37 || ai[3] == 37)
				onHelpTile = true;
			else
				onHelpTile = false;
			// Tiles 38 and 39 under an unsupported foot kill by zeroing health, which update acts
			// on next tick.
			if(ai[2] == 38 || ai[3] == 38 || ai[2] == 39 || ai[3] == 39)
				health = 0;
			onGround = false;
		} else {
			int k;
			// Landing snaps only while not rising. k is the feet row within a tile at the probe
			// position, one step below. For example, y + mapOffsetY = 36 gives k = 4, so y loses 4
			// here and 4 more below, which leaves y + mapOffsetY at 28 and the feet on the row top.
			if(jumpTimer <= 0 && ((k = (y + this.mapOffsetY) % 16) <= 4 || k == 2)){
				if(k == 2)
					y -= 2;
				else 
					y -= k;
				onGround = true;
				y -= 4;
				wallJumping = false;
			}
		}
		// These wall tiles under the feet decide whether a whip throw starts a side swing.
		if(ai[2] == 12 || ai[3] == 12)
			nearWallLeft = true;
		else if(ai[2] == 11 || ai[3] == 11)
			nearWallRight = true;
		if(mode == 1){
			// A checkpoint tile on the facing side stores the tile position plus the camera, in
			// tile units.
			if(ai[2] == 41 || ai[0] == 41){	// checkpoints
				checkpointX = (x + GameScreen.cameraX) / 16;
				checkpointY = (y + GameScreen.cameraY) / 16;
			}
		} else if(ai[3] == 41 || ai[1] == 41){
			checkpointX = (x + GameScreen.cameraX) / 16;
			checkpointY = (y + GameScreen.cameraY) / 16;
		}
		if(knockbackDir != 0)
			return;
		// Takeoff requires solid footing and no burrow, hang or side swing.
		if(jumpHeld && onGround && !burrowed && !stuck && !whipLeft && !whipRight){
			jumpTimer = 16;
			recoilTimer = 48;
			onGround = false;
			wallJumping = true;
		}
		if(jumpTimer > 0 || recoilTimer > 0){
			boolean jump = false;
			boolean wallBounce = false;
			if(jumpTimer > 0){
				y -= 8;
				jump = true;
			}
			if(recoilTimer > 0){
				if(mode == 1)
					x -= 6;
				else
					x += 6;
				wallBounce = true;
			}
			ai = probeTiles(mapTiles, mapSize, this.mapOffsetX, this.mapOffsetY);
			// A ceiling tile (1 to 13) in a top corner cancels the rise and undoes this tick's
			// drift; the 8-pixel rise is not undone.
			if((ai[0] > 0 && ai[0] < 14) || (ai[1] > 0 && ai[1] < 14)){
				jumpTimer = 0;
				jump = false;
				if(recoilTimer > 0){
					if(mode == 1)
						x += 6;
					else
						x -= 6;
					wallBounce = false;
				}
			} else if(onGround){
				jumpTimer = 0;
				recoilTimer = 0;
			}
			if(ai[2] == 37 || ai[3] == 37)
				onHelpTile = true;
			else
				onHelpTile = false;
			// Feet meeting a solid tile after the rise has ended undo this tick's drift and end
			// all jump state.
			if((ai[2] > 0 && ai[2] < 14) || (ai[3] > 0 && ai[3] < 14))
				if(jumpTimer <= 0){
					if(wallBounce){
						if(mode == 1)
							x += 6;
						else
							x -= 6;
					}
					if(jump)
						y += 6;
					jumpTimer = 0;
					recoilTimer = 0;
					wallJumping = false;
				}
			jumpTimer -= 6;
		}
		// The air pose gives way to idle once the rise is over.
		if((animator.getSequence() == runLeftStopAnim || animator.getSequence() == runRightStopAnim) && jumpTimer <= 0)
			setIdleAnim();
		// Walking moves 6 pixels, then steps back if a leading corner hits a tile from 1 to 13.
		if(leftHeld && !stuck && !wallJumping){
			x -= 6;
			ai = probeTiles(mapTiles, mapSize, this.mapOffsetX, this.mapOffsetY);
			if(onGround)
				animator.setSequence(runLeftAnim);
			else
				animator.setSequence(runLeftStopAnim);
			if((ai[0] > 0 && ai[0] < 14) || (ai[2] > 0 && ai[2] < 14))
				x += 6;
			if(ai[2] == 37 || ai[3] == 37)
				onHelpTile = true;
			else
				onHelpTile = false;
		}
		if(rightHeld && !stuck && !wallJumping){
			x += 6;
			ai = probeTiles(mapTiles, mapSize, this.mapOffsetX, this.mapOffsetY);
			if(onGround)
				animator.setSequence(runRightAnim);
			else
				animator.setSequence(runRightStopAnim);
			if((ai[1] > 0 && ai[1] < 14) || (ai[3] > 0 && ai[3] < 14)){
				x -= 6;
				// When the right edge sits in the last pixel column of a tile (remainder 15), the
				// player is nudged 4 pixels right after the step back.
				if((x + GameScreen.cameraX + super.w) % 16 > 14)
					x += 4;
			}
			if(ai[2] == 37 || ai[3] == 37)
				onHelpTile = true;
			else
				onHelpTile = false;
		}
		// Airborne poses override the walk animation: hanging while pulled up by the vertical
		// whip, otherwise the facing stop frame.
		if(!onGround){
			if(stuck && !whipLeft && !whipRight)
				animator.setSequence(hangAnim);
			else if(mode == 1)
				animator.setSequence(runLeftStopAnim);
			else
				animator.setSequence(runRightStopAnim);
		}
		if(whipping)
			updateWhip();
	}

	public final void setIdleAnim(){
		if(mode == 1)
			animator.setSequence(idleLeftAnim);
		else
			animator.setSequence(idleRightAnim);
	}

	/**
	 * Returns a fresh array, unlike CollisionBox.tileIds. x and w are changed and then restored,
	 * so the probe spans x + 1 to x + w - 7. With x = 20, offsetX = 0 and w = 16, both columns are
	 * 1. Order: top-left, top-right, bottom-left, bottom-right, with -1 off the map.
	 */
	public final int[] probeTiles(byte types[], int dims[], int offsetX, int offsetY){
		int ai[] = {
			-1, -1, -1, -1
		};
		x += 2;
		super.w -= 8;
		int i1 = (x + offsetX - 1) / 16;
		int j1 = (y + offsetY - 1) / 16;
		int k1 = (x + offsetX + super.w - 1) / 16;
		int l1 = (y + offsetY + h - 1) / 16;
		if(i1 >= 0 && i1 < dims[0] && j1 >= 0 && j1 < dims[1])
			ai[0] = types[i1 + j1 * dims[0]];
		if(k1 >= 0 && k1 < dims[0] && j1 >= 0 && j1 < dims[1])
			ai[1] = types[k1 + j1 * dims[0]];
		if(i1 >= 0 && i1 < dims[0] && l1 >= 0 && l1 < dims[1])
			ai[2] = types[i1 + l1 * dims[0]];
		if(k1 >= 0 && k1 < dims[0] && l1 >= 0 && l1 < dims[1])
			ai[3] = types[k1 + l1 * dims[0]];
		x -= 2;
		super.w += 8;
		return ai;
	}

	public final void setJumpHeld(boolean flag){
		if(inputLocked || !alive){
			jumpHeld = false;
			burrowed = false;
			return;
		}
		// While burrowed, a jump press comes back up instead of jumping.
		if(burrowed){
			if(mode == 1)
				animator.setSequence(idleLeftAnim);
			else
				animator.setSequence(idleRightAnim);
			burrowed = false;
			return;
		}
		// The flag is not checked in the burrowed branch above, so a release also unburrows.
		jumpHeld = flag;
	}

	public final void startBurrow(boolean flag){
		if(inputLocked || !alive)
			return;
		// Burrowing needs solid footing and no hang or whip in progress.
		if(burrowed || !onGround || stuck || whipping)
			return;
		burrowed = true;
		animator.playSequence(burrowAnim,1);
	}

	public final void setLeftHeld(boolean flag){
		if(inputLocked || burrowed || !alive){
			leftHeld = false;
			return;
		}
		leftHeld = flag;
		if(leftHeld){
			// Turning left while wall jumping flips facing but keeps the current animation.
			if(mode == 2){
				mode = 1;
				if(wallJumping)
					return;
				if(!burrowed)
					animator.setSequence(idleLeftAnim);
			}
		} else if(mode == 1 && !wallJumping && !burrowed)
			animator.setSequence(idleLeftAnim);
	}

	public final void setRightHeld(boolean flag){
		if(inputLocked || burrowed || !alive){
			rightHeld = false;
			return;
		}
		rightHeld = flag;
		if(rightHeld){
			if(mode == 1){
				mode = 2;
				if(wallJumping)
					return;
				animator.setSequence(idleRightAnim);
			}
		} else if(mode == 2 && !wallJumping)
			animator.setSequence(idleRightAnim);
	}

	public final void setWhipHeld(boolean flag){
		if(inputLocked || !alive || burrowed)
			return;
		whipHeld = flag;
		if(whipHeld){
			// Pressing during a side swing drops it and snaps y to the tile row: y + mapOffsetY =
			// 37 loses 5, leaving 32.
			if(whipLeft || whipRight){
				whipping = false;
				stuck = false;
				whipLeft = false;
				whipRight = false;
				y -= (y + mapOffsetY) % 16;
			}
			// The first press only raises the whip pose; a later press while that pose is still
			// showing makes the throw.
			if(animator.getSequence() != whipAnim){
				animator.setSequence(whipAnim);
				return;
			} else if(whipping)
				return;
			GameMain.playSound((byte)2);
			whipBox.x = x + 5;
			whipBox.y = y - 8;
			savedCamY = GameScreen.cameraY;
			savedCamX = GameScreen.cameraX;
			whipping = true;
			whipTimer = 0;
			// Next to a matching wall in the facing direction, the throw becomes a side swing;
			// otherwise it goes straight up.
			if(nearWallLeft && mode == 1){
				whipBox.x = x - 10;
				whipLeft = true;
				swingPhase = 0;
				whipTimer = 0;
			} else if(nearWallRight && mode == 2){
				whipRight = true;
				swingPhase = 0;
				whipTimer = 0;
			}
		}
	}

	/**
	 * Returns the map index of the left foot's tile if it is 37, otherwise the right foot's index
	 * without checking it. It depends on update having cached mapTiles and mapSize.
	 */
	public final int getHelpTile(){
		x += probeOffset;
		super.w -= 5;
		int i = (x + mapOffsetX - 1) / 16;
		int j = (x + mapOffsetX + super.w - 1) / 16;
		int k = (y + mapOffsetY + h - 1) / 16;
		x -= probeOffset;
		super.w += 5;
		if(mapTiles[i + k * mapSize[0]] == 37)
			return i + k * mapSize[0];
		else
			return j + k * mapSize[0];
	}

	public final void updateWhip(){
		if(!whipLeft && !whipRight){
			// The vertical whip rises 16 pixels per tick for at most five ticks. Tile 15 hooks it;
			// any other tile from 1 to 14 cancels it. The box is narrowed by 4 while sampling.
			if(!stuck && whipTimer <= 64){
				animator.setSequence(hangAnim);
				whipSprite.setSequence(whipMidFrame);
				whipBox.y -= 16;
				whipTimer += 16;
				whipBox.w -= 4;
				int ai[] = whipBox.sampleTiles(mapTiles, mapSize);
				if(ai[0] == 15 || ai[1] == 15){
					stuck = true;
					ceilingY = whipBox.y + mapOffsetY - 16;
				} else if((ai[0] > 0 && ai[0] < 16) || (ai[1] > 0 && ai[1] < 16)){
					stuck = false;
					whipping = false;
					setIdleAnim();
				}
				whipBox.w += 4;
			} else if(stuck){
				// While hooked, the player is pulled up 12 pixels per tick until feet + 12 no
				// longer extend below ceilingY.
				if(y + h + 4 + mapOffsetY + 8 > ceilingY)
					y -= 12;
				else {
					stuck = false;
					whipping = false;
					whipTimer = 0;
				}
			} else if(whipTimer > 64){
				stuck = false;
				whipping = false;
				if(burrowed)
					animator.playSequence(burrowAnim,1);
				else
					setIdleAnim();
			}
		} else if(!stuck){
			// The side whip advances 13 pixels sideways and 8 up per tick; tile 40 hooks it and
			// lifts the player 16. whipTimer runs 0, 8, 16, 24, 32, so the whip drops on the fifth
			// advance without a hook.
			if(whipRight){
				whipBox.x += 13;
				whipSprite.setSequence(whipLeftFrame);	// Left
			} else {
				whipBox.x -= 13;
				whipSprite.setSequence(whipRightFrame);	// Right
			}
			whipBox.y -= 8;
			whipBox.sampleTiles(mapTiles, mapSize);
			// sampleTiles fills the shared CollisionBox.tileIds, which is read here in place of
			// its return value.
			if(CollisionBox.tileIds[1] == 40 || CollisionBox.tileIds[0] == 40){
				stuck = true;
				whipBox.y -= 8;
				y -= 16;
			} else if(whipTimer >= 30){
				whipLeft = false;
				whipRight = false;
				whipping = false;
			} else
				whipTimer += 8;
		} else {
			// The swing moves the player along the whip direction in phases. For example, phase 0
			// lifts 3 and moves 1, phases 44 to 52 lift 4 and move 9 or 10, and phase 92 lifts 6
			// and moves 2, all before next tick's 4-pixel fall. Box x shifts with each frame
			// change to keep the drawn hook in place.
			if(swingPhase < 96){
				if(swingPhase > 64){
					y -= 4 + (6 - swingPhase / 16) + 1;
					if(whipRight){
						x += 8 - swingPhase / 12 + 1;
						if(whipSprite.getSequence() == whipMidFrame){
							whipBox.x += 4;
							whipSprite.setSequence(whipRightFrame);	// Right
						}
					} else {
						x -= 8 - swingPhase / 12 + 1;
						if(whipSprite.getSequence() == whipMidFrame){
							whipBox.x -= 8;
							whipSprite.setSequence(whipLeftFrame);
						}
					}
				} else if(swingPhase <= 32){
					y -= 4 - swingPhase / 16 - 1;
					if(whipRight){
						x += swingPhase / 12 + 1;
						if(whipSprite.getSequence() == whipMidFrame){
							whipBox.x -= 8;
							whipSprite.setSequence(whipLeftFrame);	// Left
						}
					} else {
						x -= swingPhase / 12 + 1;
						if(whipSprite.getSequence() == whipMidFrame){
							whipBox.x += 4;
							whipSprite.setSequence(whipRightFrame);	// Right
						}
					}
				} else if(swingPhase >= 44 && swingPhase <= 52){
					y -= 4;
					if(whipRight){
						x += swingPhase / 6 + 2;
						if(whipSprite.getSequence() == whipLeftFrame){
							whipBox.x += 8;
							whipSprite.setSequence(whipMidFrame);
						}
					} else {
						x -= swingPhase / 6 + 2;
						if(whipSprite.getSequence() == whipRightFrame){
							whipBox.x -= 4;
							whipSprite.setSequence(whipMidFrame);
						}
					}
				} else {
					if(swingPhase < 48)
						y -= 2;
					else
						y -= 6;
					if(whipRight)
						x += swingPhase / 8 + 1;
					else
						x -= swingPhase / 8 + 1;
				}
				swingPhase += 4;
			} else {
				// Exactly one of the two is true here, so these lines swap the direction for the
				// return swing.
				whipRight = whipLeft;
				whipLeft = !whipLeft;
				swingPhase = 0;
			}
		}
	}

	/**
	 * Converts tile coordinates to pixels (3 pixels in from the tile edge) and scrolls the camera
	 * in half-screen steps. With screen width 240 and x = 403, the camera lands at 360 and x at
	 * 43. If that view passes the map's right edge, for example a 30-tile map of 480 pixels, the
	 * camera backs off by the excess (120), leaving 240 and x = 163. The world position stays 403.
	 */
	public final void spawnAt(int tileX, int tileY, int dims[]){
		x = tileX * 16 + 1;
		y = tileY * 16;
		x += 2;
		GameScreen.cameraX = 0;
		GameScreen.cameraY = 0;
		GameScreen.cameraRight = 0;
		GameScreen.cameraBottom = 0;
		if(x > GameScreen.screenWidth / 2){
			GameScreen.cameraX = x;
			x = GameScreen.cameraX % (GameScreen.screenWidth / 2);
			GameScreen.cameraX -= x;
		}
		if(y > GameScreen.screenHeight / 2){
			GameScreen.cameraY = y;
			y = GameScreen.cameraY % (GameScreen.screenHeight / 2);
			GameScreen.cameraY -= y;
		}
		GameScreen.cameraRight = GameScreen.screenWidth + GameScreen.cameraX;
		GameScreen.cameraBottom = GameScreen.screenHeight + GameScreen.cameraY;
		int i = dims[0] * 16;
		if(GameScreen.cameraRight > i){
			int k = GameScreen.cameraRight - i;
			GameScreen.cameraX -= k;
			GameScreen.cameraRight = GameScreen.cameraX + GameScreen.screenWidth;
			x += k;
		}
		int j = dims[1] * 16;
		if(GameScreen.cameraBottom > j){
			int l = GameScreen.cameraBottom - j;
			GameScreen.cameraY -= l;
			GameScreen.cameraBottom = GameScreen.cameraY + GameScreen.screenHeight;
			y += l;
		}
	}

	public final void setActionHeld(boolean flag){
		if(!alive || burrowed){
			actionHeld = false;
			attackState = 0;
			return;
		}
		actionHeld = flag;
		if(actionHeld){
			// A fresh press starts the duck pose and restarts the tap count at 1; repeat presses
			// while attackState stays 1 only add taps.
			if(attackState != 1){
				attackState = 1;
				if(mode == 1)
					animator.setSequence(duckLeftAnim);
				else
					animator.setSequence(duckRightAnim);
				wasAttacking = false;
				tapCount++;
				tapCount = 1;
			} else
				tapCount++;
		}
	}

	public final void setPickupHeld(boolean flag){
		if(inputLocked || !alive){
			pickupHeld = false;
			return;
		}
		pickupHeld = flag;
	}

	public final CollisionBox getHitBox(){
		// World-space box, using the map offsets cached by the last update.
		return new CollisionBox(x + mapOffsetX, y + mapOffsetY, super.w, h);
	}

}
