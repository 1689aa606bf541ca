/*
 * Moves, draws and resolves hits for the player's weapon once per frame. update reads the player's
 * heldWeapon and attackState, and for heldWeapon 1 also GameMain.currentStage, to place the weapon
 * body or launch a separate flying effectBox. It calls moveWithCollision to damage enemies and the
 * boss, and ends an attack by setting player.attackState back to 0. render then draws the hit
 * flash, the flying effect and the weapon sprite from the fields update left. The constructor must
 * run before update, since it builds the sprites and the sequence ids that update selects.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and moves the player's weapon. With heldWeapon 0 it is a thrown tomohawk; with
 * heldWeapon 1 its behaviour depends on GameMain.currentStage (cases 0 to 4).
 */
public final class WeaponController {
	// speed holds the flight direction: 1 = left, 2 = right, as the player's mode
	Block body;
    SpriteAnimation sprite;
    /**
     * Static, so each new controller replaces the single instance and loadFrames appends to it;
     * its image starts null and is filled by loadImages.
     */
    static SpriteAnimation altSprite;
	/**
	 * Sprite chosen by the last update; a null image here makes the next update call loadImages.
	 */
	SpriteAnimation activeSprite=null;
	/**
	 * Points at altSprite while a stage 0 or 2 effect is in flight and is null otherwise; render
	 * reads it only when effectBox.effectTimer is positive.
	 */
	SpriteAnimation effectSprite=null;
	boolean hitFlag=false;
	/**
	 * Launch time in ms: stages 1 and 3 fly outward for 1000 ms and then return, and stage 4 ends
	 * the attack after 1000 ms.
	 */
	long lastFireTime;
	/**
	 * Stage 2 queue of the player's last four world positions; body is placed at the oldest, so it
	 * trails the player by four updates. loadImages resets both arrays to null.
	 */
	int[] trailX=null;
	int[] trailY=null;
	/**
	 * Set by any hit; render draws GameScreen.hitImage at flashX, flashY, which are screen
	 * coordinates 8 pixels above the target.
	 */
	boolean flashVisible=false;
	long flashTime=0;
	int flashX=0;
	int flashY=-10;	
	/**
	 * Flying effect in world coordinates for stages 0 and 2; effectTimer is 6 once launched and -1
	 * after the attack resets, and its mode keeps the launch direction.
	 */
	CollisionBox effectBox=null;
	CollisionBox trailBox=null;
	int rightIdle;
	int leftIdle;
	int chargeIdle;
	int rightAttack;
	int leftAttack;
	int rightHit;
	int leftHit;
	/**
	 * altSprite gets no image here, so an update that finds it active with a null image calls
	 * loadImages.
	 */
	public WeaponController(){
		sprite=new SpriteAnimation(20,20, GameMain.loadImage("tomohawk"));
		altSprite=new SpriteAnimation(20,20, null);
		activeSprite=sprite;
		loadFrames(GameMain.currentStage);
		body=new Block(0,0,0);
	}
	/**
	 * Each call appends to both sprites rather than replacing, so calling it again adds duplicate
	 * sequences. weaponType is the stage number; values outside 0 to 4 add no altSprite sequences
	 * and leave the attack and hit ids at 0. In every call the third argument equals the frame
	 * count from the first to the second, e.g. frames 2 to 4 give 3.
	 */
	public final void loadFrames(byte weaponType) {
		leftIdle=sprite.addSequence(0,0, 1, 0);
		rightIdle=sprite.addSequence(1,1, 1, 0);
		chargeIdle=sprite.addSequence(2,4, 3, 100);	
		switch(weaponType) {
			case 0:
				rightAttack=altSprite.addSequence(1,1, 1, 0);
				leftAttack=altSprite.addSequence(0,0, 1, 0);
				rightHit=altSprite.addSequence(4,5, 2, 300);
				leftHit=altSprite.addSequence(2,3, 2, 300);
				altSprite.addSequence(6,6, 1, 0);
			break;
			case 1:
				rightAttack=altSprite.addSequence(1,1, 1, 0);
				leftAttack=altSprite.addSequence(0,0, 1, 0);
				rightHit=altSprite.addSequence(4,5, 2, 200);
				leftHit=altSprite.addSequence(2,3, 2, 200);
			break;
			// Here the attack sequences animate and the hit sequences are single frames, the
			// reverse of stages 0, 1 and 4.
			case 2:
				rightAttack=altSprite.addSequence(4,5, 2, 300);
				leftAttack=altSprite.addSequence(0,1, 2, 300);
				rightHit=altSprite.addSequence(3,3, 1, 0);
				leftHit=altSprite.addSequence(2,2, 1, 0);
				altSprite.addSequence(6,6, 1, 0);
			break;
			// Both hit ids use frames 2 to 4, so both directions show the same hit animation.
			case 3:
				rightAttack=altSprite.addSequence(1,1, 1, 0);
				leftAttack=altSprite.addSequence(0,0, 1, 0);
				rightHit=altSprite.addSequence(2,4, 3, 200);
				leftHit=altSprite.addSequence(2,4, 3, 200);
				altSprite.addSequence(5,5, 1, 0);
			break;
			// Right uses frame 0 and left frame 1, swapped from the other stages.
			case 4:
				rightAttack=altSprite.addSequence(0,0, 1, 0);
				leftAttack=altSprite.addSequence(1,1, 1, 0);
				rightHit=altSprite.addSequence(4,5, 2, 200);
				leftHit=altSprite.addSequence(2,3, 2, 200);
			break;
		}
	}	
	public final void update(GameScreen screen) {
		if (activeSprite!=null){
			// loadImages also clears effectBox and the trail, so this restarts any stage 0 or 2
			// effect; if loading fails the image stays null and the load is retried on every
			// update.
			if (activeSprite.image==null) {
				loadImages(screen.player);
			}
		}
		// heldWeapon 0 keeps body in world coordinates, adding GameScreen.cameraX to the player's
		// screen x.
		if (screen.player.heldWeapon==0) {
			activeSprite=sprite;
			switch(screen.player.attackState) {
		    	case 0:
			    	if (screen.player.mode==1) {
			            sprite.setSequence(rightIdle);
			            body.x=screen.player.x+6+GameScreen.cameraX;
			    	}else{
			            sprite.setSequence(leftIdle);
			            body.x=screen.player.x-6+GameScreen.cameraX;
			    	}
			    	body.y=screen.player.y-2+GameScreen.cameraY;
		    	break;
		    	// First update of a throw, starting from an idle sequence: fix the direction in
		    	// speed, take the first 8-pixel step and lift the tomohawk 8 pixels. Later updates
		    	// only step 8 pixels, decreasing x for speed 1 and increasing it for speed 2.
		    	case 1:
		            if ((sprite.getSequence()==rightIdle)||(sprite.getSequence()==leftIdle)) {
		            		if (screen.player.mode==1) {
		            			body.speed=1;
		            			body.x-=8;
		            		}else{
		            			body.speed=2;
		            			body.x+=8;
		            		}
		                sprite.setSequence(chargeIdle);
		                body.y-=8;
		            }else if (sprite.getSequence()==chargeIdle){
		            	if (body.speed==1) {
		            		body.x-=8;
		            	}else{
		            		body.x+=8;
		            	}
		            }
		            // moveWithCollision and sampleTiles work on screen coordinates (sampleTiles
		            // adds the camera back), so the body is shifted here and restored after the
		            // checks; without this the wrong map cells would be tested.
		            body.x-=GameScreen.cameraX;
		            body.y-=GameScreen.cameraY;
		            // Damage 30, knockback 2000, attack 0; a hit ends the throw.
		            if (moveWithCollision(screen,body, 30,2000,0)) {
		        		screen.player.attackState=0;
		            }
		            body.sampleTiles(screen.tileMap,screen.mapInfo);
		            // Only the leading corners are checked: 0 and 2 for speed 1, 1 and 3 for speed
		            // 2. Ids 1 to 13 stop the throw, while 0, ids of 14 and above, and -1 outside
		            // the map let it pass.
		            if (body.speed==1) {
		            	if (((body.getTile(0)>0)&&
		            		 (body.getTile(0)<14))||
		            		 ((body.getTile(2)>0)&&
		            		 (body.getTile(2)<14))) {
		            		screen.player.attackState=0;
		            	}
		            }else if (body.speed==2) {
		            	if (((body.getTile(3)>0)&&
		            		 (body.getTile(3)<14))||
		            		 ((body.getTile(1)>0)&&
		            		 (body.getTile(1)<14))) {
		            		screen.player.attackState=0;
		            	}
		            }
		            if (body.isOutOfBounds()) {
		        		screen.player.attackState=0;
		            }
		            body.x+=GameScreen.cameraX;
		            body.y+=GameScreen.cameraY;	    
		    	break;
			}
		}else{
			// For heldWeapon 1 the stage picks the behaviour; other heldWeapon values and stages
			// outside 0 to 4 change nothing here.
			switch(GameMain.currentStage) {
			case 0:
				if (screen.player.heldWeapon==1){
					activeSprite=altSprite;
					switch(screen.player.attackState) {
				    	// Held pose in screen coordinates beside the player; clearing effectSprite
				    	// and setting effectTimer to -1 arms the next launch.
				    	case 0:
				    		if (screen.player.mode==1) {
				    			activeSprite.setSequence(rightAttack);
				    			body.x=screen.player.x+6;
				    			body.speed=1;
				    		}else{
				    			activeSprite.setSequence(leftAttack);
				    			body.x=screen.player.x-8;
				    			body.speed=2;
				    		}
					        body.y=screen.player.y-2;
					        effectSprite=null;
					        if (effectBox!=null) {
					        	effectBox.effectTimer=-1;
					        }
    					break;
						case 1:
				    		effectSprite=activeSprite;
				    		if (effectBox==null) {
				    			effectBox=new CollisionBox(body.x,body.y,
				    					20,20);
				    		}
				    		// The launch happens once per attack, since a negative effectTimer
				    		// means nothing is flying. The effect starts at the body, converted to
				    		// world coordinates, and keeps the body's direction in mode.
				    		if (effectBox.effectTimer<0){
			           		 	if (body.speed==1) {
			           		 		activeSprite.playSequence(
			           		 				rightHit,1);
			           		 	}else{
			           		 		activeSprite.playSequence(
			           		 				leftHit,1);
			           		 	}
			           		 	
			           		 	effectBox.x=body.x+GameScreen.cameraX;
			           		 	effectBox.y=body.y+GameScreen.cameraY;
			           		 	effectBox.mode=body.speed;
			           		 	effectBox.effectTimer=6;
				    		}
							if (screen.player.mode==1) {
						        	body.x=screen.player.x+6;
						        	body.speed=1;
			            			// Once the hit animation has looped more than once, the held
			            			// weapon returns to its attack pose while the effect keeps
			            			// flying.
			            			if (activeSprite.getLoopCount()>1) {
			            				activeSprite.setSequence(rightAttack);
			            			}
				        	}else{
						        	body.x=screen.player.x-8;
						        	body.speed=2;
			            			if (activeSprite.getLoopCount()>1) {
			            				activeSprite.setSequence(leftAttack);
			            			}
				        	}
				        	body.y=screen.player.y-2;
				        	// The effect moves 8 pixels per update and is tested in screen
				        	// coordinates, as the throw is.
				        	if (effectBox.effectTimer>0){
								if (effectBox.mode==1) {
									effectBox.x-=8;
								}else{
									effectBox.x+=8;
								}
								effectBox.x-=GameScreen.cameraX;
								effectBox.y-=GameScreen.cameraY;
		            			// Damage 50, knockback 1000, attack 2; a hit ends the attack.
		            			if(moveWithCollision(screen,effectBox,50,1000,2)) {
						    		screen.player.attackState=0;
		            			}else{
		            				effectBox.sampleTiles(screen.tileMap,screen.mapInfo);
		            			}
				                // All four corners are checked, so a solid tile on any side ends
				                // the attack.
				                if (((effectBox.getTile(2)>0)&&
				                   (effectBox.getTile(2)<14))||
				                   ((effectBox.getTile(3)>0)&&
				                   (effectBox.getTile(3)<14))||
				                   ((effectBox.getTile(0)>0)&&
				                   (effectBox.getTile(0)<14))||
				                   ((effectBox.getTile(1)>0)&&
				                   (effectBox.getTile(1)<14))
				                   ){
				                	screen.player.attackState=0;
				                }
				                effectBox.x+=GameScreen.cameraX;
				                effectBox.y+=GameScreen.cameraY;
				    			// Checked after restoring world coordinates, since isOutOfView
				    			// subtracts the camera.
				    			if (effectBox.isOutOfView()) {
				            	 	screen.player.attackState=0;
				    			}
				        	}
    					break;
					}	
				}
			break;
			case 1:
				if (screen.player.heldWeapon==1){
					activeSprite=altSprite;
					switch(screen.player.attackState) {
				    	case 0:
				    		if (screen.player.mode==1) {
				    			activeSprite.setSequence(rightAttack);
				    			body.x=screen.player.x+8;
				    			body.speed=1;
				    		}else{
				    			activeSprite.setSequence(leftAttack);
				    			body.x=screen.player.x-10;
				    			body.speed=2;
				    		}
		            		body.y=screen.player.y-2;
				    	break;
						case 1:
				    		// The first update with attackState 1 finds no hit sequence, so the
				    		// else branch below sets one, stamps lastFireTime and returns without
				    		// moving. Later updates fly 8 pixels outward for 1000 ms, then switch
				    		// to the opposite hit sequence and fly back.
				    		if ((activeSprite.getSequence()==rightHit)||
				    			(activeSprite.getSequence()==leftHit)) {
				    			if ((System.currentTimeMillis()-lastFireTime)<1000) {
				            		if (body.speed==1) {
				            			body.x-=8;
				            		}else{
				            			body.x+=8;
				            		}
				    			}else{
				            		// flying back towards the player
				            		if (body.speed==1) {
				            			activeSprite.setSequence(leftHit);
				            			body.x+=8;
				            			// On the way back the attack ends once the body passes the
				            			// player: beyond player.x when speed is 1, short of the
				            			// player's right edge when speed is 2.
				            			if (body.x>screen.player.x) {
				            				screen.player.attackState=0;
				            			}
				            		}else{
				            			activeSprite.setSequence(rightHit);
				            			body.x-=8;
				            			if (body.x<(screen.player.x+screen.player.w)) {
				            				screen.player.attackState=0;
				            			}
				            		}
				            		// The return also closes the vertical gap by 6 pixels per
				            		// update.
				            		if (body.y>screen.player.y) {
				            			body.y-=6;
				            		}else if (body.y<screen.player.y) {
				            			body.y+=6;
				            		}
				    			}
				    		}else{
				            	if (body.speed==1) {
				            		activeSprite.setSequence(rightHit);
				            	}else{
				            		activeSprite.setSequence(leftHit);
				            	}
				            	lastFireTime=System.currentTimeMillis();
				            	return;
				    		}
				            // Damage 30, knockback 2000, attack 0. The result is ignored, so enemy
				            // hits do not stop the flight; a boss hit ends it inside
				            // moveWithCollision.
				            moveWithCollision(screen,body, 30,2000,0);
				    	break;
					}	
				}
			break;
			// Same boomerang as stage 1, with offsets further from the player, the body 6 pixels
			// higher and damage 50; the launch time set while idle is overwritten on the first
			// attacking update.
			case 3:
				if (screen.player.heldWeapon==1){
					activeSprite=altSprite;
					switch(screen.player.attackState) {
				    	case 0:
				    		if (screen.player.mode==1) {
				    			activeSprite.setSequence(rightAttack);
				    			body.x=screen.player.x+10;
				    			body.speed=1;
				    		}else{
				    			activeSprite.setSequence(leftAttack);
				    			body.x=screen.player.x-12;
				    			body.speed=2;
				    		}
			            	body.y=screen.player.y-6;
			            	lastFireTime=System.currentTimeMillis();
	    				break;
						case 1:
				    		if ((activeSprite.getSequence()==rightHit)||
				    			(activeSprite.getSequence()==leftHit)) {
				    			if ((System.currentTimeMillis()-lastFireTime)<1000) {
				            		if (body.speed==1) {
				            			body.x-=8;
				            		}else{
				            			body.x+=8;
				            		}
				    			}else{
				            		// flying back towards the player
				            		if (body.speed==1) {
				            			activeSprite.setSequence(leftHit);
				            			body.x+=8;
				            			if (body.x>screen.player.x) {
				            				screen.player.attackState=0;
				            			}
				            		}else{
				            			activeSprite.setSequence(rightHit);
				            			body.x-=8;
				            			if (body.x<(screen.player.x+screen.player.w)) {
				            				screen.player.attackState=0;
				            			}
				            		}
				            		if (body.y>screen.player.y) {
				            			body.y-=6;
				            		}else if (body.y<screen.player.y) {
				            			body.y+=6;
				            		}
				    			}
				            }else{
				            	if (body.speed==1) {
				            		activeSprite.setSequence(rightHit);
				            	}else{
				            		activeSprite.setSequence(leftHit);
				            	}
				            	lastFireTime=System.currentTimeMillis();
				            	return;
				            }
				            moveWithCollision(screen,body, 50,2000,0);
	    				break;
					}	
				}
			break;
			case 4:
				if (screen.player.heldWeapon==1) {
					activeSprite=altSprite;
					switch(screen.player.attackState) {
				    	case 0:
				    		if (screen.player.mode==1) {
				    			activeSprite.setSequence(rightAttack);
				    			body.x=screen.player.x+6;
				    			body.speed=1;
				    		}else{
				    			activeSprite.setSequence(leftAttack);
				    			body.x=screen.player.x-6;
				    			body.speed=2;
				    		}
		            		body.y=screen.player.y-2;
		            		lastFireTime=System.currentTimeMillis();
				    	break;
						// Any update not yet on a hit sequence restarts the timer. For the next
						// 1000 ms the body moves 6 pixels per update and hits with attack -4 for
						// speed 1 and 4 for speed 2, and after that the attack ends.
						case 1:
				            		if ((activeSprite.getSequence()!=rightHit)&&
					                   (activeSprite.getSequence()!=leftHit)) {
				            			lastFireTime=System.currentTimeMillis();
				            		}
				            	    if ((System.currentTimeMillis()-lastFireTime)<1000) {
					            		if (body.speed==1) {
					            			activeSprite.setSequence(rightHit);
					                		body.x-=6;
					                		moveWithCollision(screen,body, 20,1500,-4);
					            		}else{
					            			activeSprite.setSequence(leftHit);
					            			body.x+=6;
					                		moveWithCollision(screen,body, 20,1500,4);
					            		}
				            	    }else{
				            		    screen.player.attackState=0;
				            	    }
					                body.sampleTiles(screen.tileMap,screen.mapInfo);
					                if (((body.getTile(2)>0)&&
					                   (body.getTile(2)<14))||
					                   ((body.getTile(3)>0)&&
					                   (body.getTile(3)<14))||
					                   ((body.getTile(0)>0)&&
					                   (body.getTile(0)<14))||
					                   ((body.getTile(1)>0)&&
					                   (body.getTile(1)<14))
					                   ){
					                	screen.player.attackState=0;
					                }
				                if (body.isOutOfBounds()) {
			            		    screen.player.attackState=0;
				                }
			    	break;
					}	
				}
			break;
			// The trail arrays are created on first use and filled with the player's current world
			// position, so the follower starts on the player.
			case 2:
				if (screen.player.heldWeapon==1){
					if (trailX==null) {
						trailX=new int[4];
						trailY=new int[4];
						for (int i=0;i<4;i++) {
							trailX[i]=screen.player.x+GameScreen.cameraX;
							trailY[i]=screen.player.y+GameScreen.cameraY;
						}
					}
					if (trailBox==null) {
						trailBox=new CollisionBox(-1,-1,20,20);
					}
					activeSprite=altSprite;
					switch(screen.player.attackState) {
						case 0:
							// the weapon follows the player's positions a few frames behind
							body.x=trailX[0]-GameScreen.cameraX;
							body.y=trailY[0]-GameScreen.cameraY;
							for (int i=1;i<trailX.length;i++) {
								trailX[i-1]=trailX[i];
								trailY[i-1]=trailY[i];
							}
							// Stored 3 pixels above the player, matching the body's y while
							// attacking.
							trailX[trailX.length-1]=screen.player.x+GameScreen.cameraX;
							trailY[trailY.length-1]=screen.player.y+GameScreen.cameraY-3;
				    		if (screen.player.mode==1) {
				    			body.speed=1;
				    			activeSprite.setSequence(rightAttack);
				    		}else{
				    			body.speed=2;
				    			activeSprite.setSequence(leftAttack);
				    		}
				            		effectSprite=null;
				            		if (effectBox!=null) {
				            			effectBox.effectTimer=-1;
				            		}
				    	break;
						case 1:
				    		effectSprite=activeSprite;
				    		if (effectBox==null) {
				    			effectBox=new CollisionBox(body.x,body.y,
				    					20,20);
				    		}
							// Refilling the trail with the current position makes the follower
							// restart at the player when the attack ends.
							for (int i=0;i<trailX.length;i++) {
								trailX[i]=screen.player.x+GameScreen.cameraX;
								trailY[i]=screen.player.y+GameScreen.cameraY-3;
							}
				    		if (effectBox.effectTimer<0){
					            if (body.speed==1) {
					            	activeSprite.playSequence(
					            			rightHit,1);
					            }else{
					            	activeSprite.playSequence(
					            			leftHit,1);
					            }
					            effectBox.x=body.x+GameScreen.cameraX;
					            effectBox.y=body.y+GameScreen.cameraY;	
					            effectBox.mode=body.speed;
					            effectBox.effectTimer=6;
				    		}
					        if (screen.player.mode==1) {
				            	body.x=screen.player.x+6;
				            	body.speed=1;
					            if (activeSprite.getLoopCount()>1) {
				            		activeSprite.setSequence(rightAttack);
				            	}
				            }else{
				            	body.x=screen.player.x-8;
				            	body.speed=2;
					            if (activeSprite.getLoopCount()>1) {
				            		activeSprite.setSequence(leftAttack);
				            	}
				            }
				            body.y=screen.player.y-3;
				    		if (effectBox.effectTimer>0){
					            if (effectBox.mode==1) {
					            	effectBox.x-=8;
					            }else{
					            	effectBox.x+=8;
					            }
					            effectBox.x-=GameScreen.cameraX;
					            effectBox.y-=GameScreen.cameraY;
				            	// Damage 40, knockback 1000, attack 2. Enemy hits do not end this
				            	// effect; only a boss hit, inside moveWithCollision, does.
				            	moveWithCollision(screen,effectBox,
							       40,1000,2);
					            // Unlike stage 0, tiles are sampled on every update, and the box
					            // returns to world coordinates before the tile and view checks.
					            effectBox.sampleTiles(screen.tileMap,screen.mapInfo);
					            effectBox.x+=GameScreen.cameraX;
					            effectBox.y+=GameScreen.cameraY;				            		
						                if (((effectBox.getTile(2)>0)&&
						                   (effectBox.getTile(2)<14))||
						                   ((effectBox.getTile(3)>0)&&
						                   (effectBox.getTile(3)<14))||
						                   ((effectBox.getTile(0)>0)&&
						                   (effectBox.getTile(0)<14))||
						                   ((effectBox.getTile(1)>0)&&
						                   (effectBox.getTile(1)<14))
						                   ){
						                	screen.player.attackState=0;
						                }
							        if (effectBox.isOutOfView()) {
				        				screen.player.attackState=0;
					    			}
				    		}
    					break;
					}	
				}
			break;
		}
		}
		
	}	
	/**
	 * Paints the flash, then the flying effect, then the weapon, so the weapon ends up on top.
	 */
	public final void render(Graphics gr,Player2 player) {
        if (flashVisible) {
        	// The flash is drawn in both branches. After more than 1600 ms since the last stamp,
        	// the first branch restamps flashTime and keeps it visible for one more frame;
        	// otherwise it is hidden after this draw. A hit therefore shows the flash for two
        	// frames or one.
        	if ((System.currentTimeMillis() - flashTime) > 1600){
        		flashTime =System.currentTimeMillis();
            }else{
            	flashVisible=false;
            }
            // Resets the clip to the whole screen so a clip left by earlier drawing cannot cut off
            // the image.
            gr.setClip(0,0, GameScreen.screenWidth,GameScreen.screenHeight);
            gr.drawImage(GameScreen.hitImage,flashX,flashY,Graphics.TOP|Graphics.LEFT);
        }

		
        if ( (effectBox!=null)&&
        	 (effectBox.effectTimer>0) ) {
			// effectBox is in world coordinates, so the camera is subtracted; effectTimer is
			// passed as the last argument.
			effectSprite.paintFrame(gr,effectBox.x-GameScreen.cameraX,
					effectBox.y-GameScreen.cameraY, 
					20, 20,
					effectBox.effectTimer);
		}	
		
		// The weapon is hidden during the player's attack windup and attack animations, and while
		// burrowed unless an attack is active.
		if ( ( (player.animator.getSequence()!=player.attackWindupAnim)
				&&( player.animator.getSequence()!=player.attackAnim) )&&
		     ( (!player.burrowed)||
		       ( (player.burrowed)&&(player.attackState!=0)))
				) {
			int yOffset=8;
			if (player.stuck) {
				yOffset=0;
			}
			// heldWeapon 0 draws from world coordinates and heldWeapon 1 from screen
			// coordinates, matching how update stores body.
			if (player.heldWeapon==0) {
				sprite.paint(gr, this.body.x- GameScreen.cameraX,
				this.body.y+yOffset- GameScreen.cameraY,
				20,20);
			}else if (player.heldWeapon==1) {
				altSprite.paint(gr, this.body.x,
				this.body.y+yOffset,
				20,20);
			}
		}
	}
	/**
	 * Tests box against each live enemy and the boss, and applies damage, knockback and the attack
	 * value to each one hit, so one call can hit several enemies. Returns true if anything was
	 * hit. Callers pass box in screen coordinates.
	 */
	public final boolean moveWithCollision(GameScreen screen,CollisionBox box,int damage,int knockback,int attack) {
    	hitFlag=false;
    	for (int i=0;i<screen.stage.enemies.length;i++) {
    		// Types 4 and 5 and wall-stuck, dead or dying enemies are skipped. The test asks
    		// whether a corner of the enemy's hit box lies inside the weapon box.
    		if ((screen.stage.enemies[i].enemyType != 4)&&
    			(screen.stage.enemies[i].enemyType != 5)&&
    			 (!screen.stage.enemies[i].stuckOnWall)&&
        		 (screen.stage.enemies[i].alive)&&
        		 (!screen.stage.enemies[i].dying)&&
        		 (box.overlaps(screen.stage.enemies[i].getHitBox()))) {
    			
    			screen.stage.enemies[i].takeDamage(damage);
    			screen.stage.enemies[i].setKnockback(knockback);
    			screen.stage.enemies[i].setAttack(attack);
    			screen.stage.setEnemyFrame(i);
   			
    			hitFlag=true;
				flashVisible=true;
				flashX=screen.stage.enemies[i].x-GameScreen.cameraX;
				flashY=screen.stage.enemies[i].y-GameScreen.cameraY-8;
		        
				// count the enemies killed by this hit per type
				if (!screen.stage.enemies[i].alive) {
    				if (screen.stage.enemies[i].enemyType==1) {
    					screen.stage.enemy1Kills++;
    				}else if (screen.stage.enemies[i].enemyType==2) {
    					screen.stage.enemy2Kills++;
    				}else if (screen.stage.enemies[i].enemyType==3) {
    					screen.stage.enemy3Kills++;
        			}
    			}
    		}
    	}
        // The boss test runs the other way round, asking for a corner of the weapon box inside the
        // boss's hit box. A boss hit also ends the attack directly, whatever the caller does with
        // the result.
        if ((screen.stage.boss!=null) 
        	&&(screen.stage.boss.alive)&&
        	 (!screen.stage.boss.stuckOnWall)&&
        	 (screen.stage.boss.getHitBox().overlaps(box))) {
        	 screen.stage.damageBoss(damage);
			 screen.player.attackState=0;
			 flashVisible=true;
			 hitFlag=true;
			 flashX=screen.stage.boss.x-GameScreen.cameraX;
			 flashY=screen.stage.boss.y-GameScreen.cameraY-8;
        } 
		return hitFlag;
	}	
	/**
	 * Loads only the image for the current heldWeapon and clears the other. Switching mode
	 * therefore triggers a reload on the next update.
	 */
	public final void loadImages(Player2 player) {
		// Resetting these makes the next update rebuild the effect box and refill the trail from
		// the player's position.
		effectBox=null;
		trailX=null;
		trailY=null;
		// sprite.image is cleared first, so with heldWeapon 1 the tomohawk has no image and a
		// later switch to 0 triggers another reload.
		try {
			sprite.image=null;
			if (player.heldWeapon==0){
				sprite.image=Image.createImage("/tomohawk.png");
			}
			altSprite.image=null;
			if (GameMain.currentStage==0) {
				if (player.heldWeapon==1){
					altSprite.loadImage("/weapon1.png",
							20, 20);
				}
			}else if (player.heldWeapon==1){
				// Every type except 0 reads its image from GameMain.weaponData.
				altSprite.loadImageBytes(
						GameMain.weaponData,
						20, 20);
			}
		}catch(Exception ex){
			// images stay unloaded
		}
	}
}
