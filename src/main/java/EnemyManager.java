/*
 * Holds every ordinary enemy, the stage boss and a fixed pool of enemy bullets for the level being
 * played, and moves and draws them each tick. loadStage builds the enemies and the bullet pool
 * from GameMain.enemyData for GameScreen.selectedLevel, and loadBoss builds the boss for
 * GameMain.currentStage. Both must run before updateStage or render touches the arrays or the
 * boss. updateStage advances the boss, then each enemy, then each live bullet, and render draws
 * them in the same order using GameScreen's camera; render also ends the stage 4 boss attack.
 * Enemy and boss positions are world pixels, while player positions are screen pixels and are
 * compared after the camera offset is added or removed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemyManager {
	/**
	 * Filled in load order: all type 1 enemies, then types 2 to 5. render and updateStage touch
	 * every slot, so after a full load each slot must hold an enemy.
	 */
	Enemy[] enemies;
	/**
	 * Null until loadBoss succeeds. Until then updateBoss and damageBoss return at once and render
	 * skips the boss.
	 */
	Enemy boss;
	/**
	 * A box with y above 0 is in flight. findFreeBullet hands out boxes with negative y, and every
	 * removal sets y to -1.
	 */
	CollisionBox[] bullets;
	SpriteAnimation enemySprite;
	SpriteAnimation bulletSprite;
	
	/**
	 * Pool size. At most this many enemy shots are in flight at once, and a shot asked for while
	 * none is free is dropped.
	 */
	int bulletCount = 6;
	/**
	 * Reset to 0 by loadStage; nothing in this class increments them.
	 */
	int enemy1Kills = 0;
	int enemy2Kills = 0;
	int enemy3Kills = 0;
	
	Image enemy1Image = null;
	Image enemy2Image = null;
	
	/**
	 * Start and respawn health for type 1: set to 200 while loading and read again when a dead
	 * enemy respawns.
	 */
	int enemy1Health;
	/**
	 * Sequence ids returned by addSequence. Each enemy of the type overwrites them, and they are
	 * then used for every enemy of that type, so each sprite must add its sequences in the same
	 * order.
	 */
	int enemy1Left;
	int enemy1Right;
	int enemy1Fast;
	int enemy1Idle;
	
	int enemy2Health;
	int enemy2Idle;
	int enemy2Charge;
	
	int enemy2ShootLeft;
	int enemy2ShootRight;
	int enemy2Hidden;
	
	int enemy3Health;
	
	int enemy3Rest;
	int enemy3Up;
	int enemy3LeftFire;
	int enemy3LeftPrep;
	int enemy3ShootLeft;
	int enemy3ShootRight;
	int enemy3LaunchLeft;
	int enemy3LaunchRight;
	int enemy3Turn;
	int enemy3Rest2;
	
	int enemy4Frame;
	int enemy5Frame;
	
	int bossMoveRight;
	int bossMoveLeft;
	int bossCharge;
	int bossHurt;
	int bossDown;
	int bossAttack;
	
	/**
	 * Starts at 1 and is replaced by loadBoss. The health bar in render divides by it.
	 */
	int bossMaxHealth = 1;

	/**
	 * render picks among these by the bullet's effectTimer, which holds the firing enemy's type: 2
	 * and 3 have their own frames and any other type gets the normal one.
	 */
	int bulletNormal;
	int bulletLeft;
	int bulletEnemy2;
	
	public EnemyManager() { 
		// Only the enemies and bullets are built here; the boss comes from a separate loadBoss
		// call.
		loadStage();
	}
	
	/**
	 * Rebuilds enemies and bullets from enemyData[selectedLevel]. The layout is a count of type 1
	 * followed by that many x,y pairs, then the same for types 2 to 5. Any exception stops loading
	 * where it happened and is ignored.
	 */
	public final void loadStage() {
		try {
			// The kill counters restart with every load.
			enemy1Kills = 0;
			enemy2Kills = 0;
			enemy3Kills = 0;

			enemies = null;
			// The length comes from GameMain.getEnemyCount, which must equal the sum of the five
			// counts in enemyData, or some slots stay null.
			enemies = new Enemy[GameMain.getEnemyCount()];

			int enemyType1Count = GameMain.enemyData[GameScreen.selectedLevel][0];
			// dataPos walks through enemyData[selectedLevel]. Each count read and each x,y pair
			// read advances it, so the five blocks must be read in exactly this order.
			int dataPos = 1;
			int enemyIndex = 0;

			int ei = 0;

			// Initialize enemy 4 & 5 shared sprite
			if (enemySprite == null) {
				// Created once and shared by every type 4 and 5 enemy loaded below. render resets
				// its sequence before each of those enemies is drawn.
				enemySprite = new SpriteAnimation(16, 16, Image.createImage("/enemy45.png"));
				enemy4Frame = enemySprite.addSequence(0, 0, 1, 0);
				enemy5Frame = enemySprite.addSequence(1, 1, 1, 0);
			}
			
			// Built only on the first load: stage 0 uses bullet.png and other stages use
			// GameMain.bulletImage. Later loads keep whichever sprite was made first.
			if(bulletSprite == null) {
				if(GameMain.currentStage == 0) bulletSprite = new SpriteAnimation(12, 12, Image.createImage("/bullet.png"));
				else bulletSprite = new SpriteAnimation(12, 12, GameMain.bulletImage);
				bulletNormal = bulletSprite.addSequence(0, 0, 1, 0);
				bulletEnemy2 = bulletSprite.addSequence(1, 1, 1, 0);
				bulletLeft = bulletSprite.addSequence(2, 2, 1, 0);
			}

			// Load Type 1 enemies (20x20)
			if (enemyType1Count > 0) {
				// The image is kept across loads while type 1 enemies exist and is dropped below
				// when a level has none, so the next level that needs it loads it again.
				if (enemy1Image == null)
					enemy1Image = Image.createImage("/enemy1.png");

				for (ei = 0; ei < enemyType1Count; ei++) {
					// Example: a level whose data starts 2, 3, 7, 10, 7 gives two type 1 enemies
					// at (3,7) and (10,7), and dataPos then ends at 5, the type 2 count.
					enemies[enemyIndex++] = new Enemy(GameMain.enemyData[GameScreen.selectedLevel][dataPos++], GameMain.enemyData[GameScreen.selectedLevel][dataPos++],
							20, 20, enemy1Image, 1);
					Enemy e1 = enemies[enemyIndex - 1];
					// Remembers where this enemy's start tile pair sits in enemyData, so a respawn
					// can reread it (updateEnemy).
					e1.dataIndex = dataPos - 2;
					// Enemy 1 animations: 0-1=walk left, 2-3=walk right, 4-6=run, 7=still frame
					enemy1Left = e1.sprite.addSequence(0, 1, 2, 300);
					enemy1Right = e1.sprite.addSequence(2, 3, 2, 300);
					enemy1Fast = e1.sprite.addSequence(4, 6, 3, 300);
					enemy1Idle = e1.sprite.addSequence(7, 7, 1, 0);
					e1.sprite.setSequence(enemy1Left);
					// In updateEnemy, mode 1 walks left and mode 2 walks right, so the left-walk
					// sequence set just above is replaced on the first update.
					e1.mode = 2;
					enemy1Health = 200;
					e1.health = enemy1Health;
				}
			} else {
				enemy1Image = null;
			}

			// Load Type 2 enemies (turret, 16x16)
			int enemyType2Count = GameMain.enemyData[GameScreen.selectedLevel][dataPos++];
			if (enemyType2Count > 0) {
				if (enemy2Image == null)
					enemy2Image = Image.createImage("/enemy2.png");

				for (ei = 0; ei < enemyType2Count; ei++) {
					enemies[enemyIndex++] = new Enemy(GameMain.enemyData[GameScreen.selectedLevel][dataPos++], GameMain.enemyData[GameScreen.selectedLevel][dataPos++],
							16, 16, enemy2Image, 2);
					Enemy e2 = enemies[enemyIndex - 1];
					e2.dataIndex = dataPos - 2;
					// Enemy 2 animations: 0=idle, 1=alert, 2=shoot left, 3=shoot right, 4=still frame
					enemy2Charge = e2.sprite.addSequence(1, 1, 1, 0);
					enemy2ShootLeft = e2.sprite.addSequence(2, 2, 1, 0);
					enemy2ShootRight = e2.sprite.addSequence(3, 3, 1, 0);
					enemy2Hidden = e2.sprite.addSequence(4, 4, 1, 0);
					enemy2Idle = e2.sprite.addSequence(0, 0, 1, 0);
					e2.sprite.setSequence(enemy2Idle);
					// stuckOnWall marks the turret as hidden. updateEnemy clears it when the
					// player comes within range.
					e2.stuckOnWall = true;
					enemy2Health = 200;
					e2.health = enemy2Health;
				}
			} else {
				enemy2Image = null;
			}

			// Load Type 3 enemies (20x20)
			int enemyType3Count = GameMain.enemyData[GameScreen.selectedLevel][dataPos++];

			if(enemyType3Count > 0) {
				// Unlike types 1 and 2, the type 3 image is built again on every load: from
				// enemy3.png on stage 0 and from GameMain.enemy3Data on other stages.
				if(GameMain.currentStage == 0) GameMain.enemy3Image = Image.createImage("/enemy3.png");
				else GameMain.enemy3Image = Image.createImage(GameMain.enemy3Data, 0, GameMain.enemy3Data.length);
				for (ei = 0; ei < enemyType3Count; ei++) {
					enemies[enemyIndex++] = new Enemy(GameMain.enemyData[GameScreen.selectedLevel][dataPos++], GameMain.enemyData[GameScreen.selectedLevel][dataPos++],
							20, 20, GameMain.enemy3Image, 3);
					Enemy e3 = enemies[enemyIndex - 1];
					e3.dataIndex = dataPos - 2;

					enemy3Rest = e3.sprite.addSequence(0, 0, 1, 0);
					enemy3Up = e3.sprite.addSequence(7, 7, 1, 0);
					enemy3LeftFire = e3.sprite.addSequence(0, 1, 2, 300);
					enemy3LeftPrep = e3.sprite.addSequence(7, 8, 2, 300);
					enemy3ShootLeft = e3.sprite.addSequence(2, 3, 2, 200);
					enemy3ShootRight = e3.sprite.addSequence(9, 10, 2, 200);
					enemy3LaunchLeft = e3.sprite.addSequence(4, 5, 2, 400);
					enemy3LaunchRight = e3.sprite.addSequence(11, 12, 2, 400);
					enemy3Turn = e3.sprite.addSequence(6, 6, 1, 0);
					enemy3Rest2 = e3.sprite.addSequence(13, 13, 1, 0);
					e3.sprite.setSequence(enemy3LeftFire);

					enemy3Health = 200;
					e3.health = enemy3Health;
				}
			}
			
			int enemyType4Count = GameMain.enemyData[GameScreen.selectedLevel][dataPos++];

			// Load Type 4 enemies (16x16)
			if (enemyType4Count > 0) {
				if (GameMain.enemy45Image == null)
					GameMain.enemy45Image = Image.createImage("/enemy45.png");

				for (ei = 0; ei < enemyType4Count; ei++) {
					enemies[enemyIndex++] = new Enemy(GameMain.enemyData[GameScreen.selectedLevel][dataPos++], GameMain.enemyData[GameScreen.selectedLevel][dataPos++],
							16, 16, GameMain.enemy45Image, 4);
					Enemy e4 = enemies[enemyIndex - 1];
					e4.dataIndex = dataPos - 2;

					// The sprite made by the constructor is replaced by the shared one, so all
					// type 4 and 5 enemies show the same animation object.
					e4.sprite = enemySprite;
					e4.sprite.setSequence(enemy4Frame);
				}
			}

			int enemyType5Count = GameMain.enemyData[GameScreen.selectedLevel][dataPos++];

			// Load Type 5 enemies (dropping enemy - 16x16)
			if (enemyType5Count > 0) {
				if (GameMain.enemy45Image == null)
					GameMain.enemy45Image = Image.createImage("/enemy45.png");

				for (ei = 0; ei < enemyType5Count; ei++) {
					enemies[enemyIndex++] = new Enemy(GameMain.enemyData[GameScreen.selectedLevel][dataPos++], GameMain.enemyData[GameScreen.selectedLevel][dataPos++],
							16, 16, GameMain.enemy45Image, 5);
					Enemy e5 = enemies[enemyIndex - 1];
					e5.dataIndex = dataPos - 2;

					e5.sprite = enemySprite;
					e5.sprite.setSequence(enemy5Frame);
					// Type 5 reuses knockback to hold its starting y. updateEnemy returns it there
					// after a hit or a landing.
					e5.knockback = e5.y;
					e5.stuckOnWall = false;
				}
			}

			// A new pool is made on each load. Every box starts at (-1,-1), so all boxes are free
			// and none is drawn.
			bullets = new CollisionBox[bulletCount];

			for(int i = 0; i < bullets.length; i++) {
				bullets[i] = new CollisionBox(-1, -1, 8, 8);
			}

		} catch(Exception e) {}
	}

	public final void updateStage(GameScreen gs, Player2 player) {
		// The boss runs first. On stage 0 it can change every enemy's stun length and move the
		// camera before the enemies and bullets are updated.
		updateBoss(player);
		
		for(int i = 0; i < enemies.length; i++) {
			updateEnemy(player, enemies[i], gs.tileMap, gs.mapInfo);
		}
		
		// Fetched once and reused for every bullet this tick.
		CollisionBox hitBox = player.getHitBox();

		if(bullets != null) {
			for(int i = 0; i < bulletCount; i++) {
				// Only boxes with positive y are live. Mode 1 flies left and any other mode flies
				// right, 4 px per tick.
				if(bullets[i].y > 0) {
					if(bullets[i].mode == 1) bullets[i].x -= 4;
					else bullets[i].x += 4;
					
					// A hit costs one health, pushes the player the way the bullet was flying and
					// frees the box. A burrowed player is not hit.
					if(!player.burrowed && bullets[i].overlaps(hitBox)) {
						if(bullets[i].mode == 1) player.knockbackDir = -1;
						else player.knockbackDir = 1;
						player.health--;
						bullets[i].y = -1;
					}
					// sampleTiles is given screen coordinates, so the camera offset is taken off
					// for the call and put back afterwards. The samples land in the shared
					// CollisionBox.tileIds.
					bullets[i].x -= gs.cameraX;
					bullets[i].y -= gs.cameraY;
					CollisionBox.tileIds = bullets[i].sampleTiles(gs.tileMap, gs.mapInfo);
					bullets[i].x += gs.cameraX;
					bullets[i].y += gs.cameraY;
					// Tile ids 1 to 15 count as solid here and everywhere else in this class. A
					// bullet touching one in sample 0 or 1 is freed.
					if((CollisionBox.tileIds[0] > 0 && CollisionBox.tileIds[0] < 16) || (CollisionBox.tileIds[1] > 0 && CollisionBox.tileIds[1] < 16)) {
						bullets[i].y = -1;
					}
					
					// Bullets leaving the view on either side are freed. For example, with cameraX
					// 100 and a screen width of 176, x at 100 or less, or at 276 or more, ends the
					// shot.
					if(bullets[i].x - gs.cameraX <= 0) {
						bullets[i].y = -1;
					} else if(bullets[i].x - (gs.cameraX + GameScreen.screenWidth) >= 0) {
						bullets[i].y = -1;
					}
				}
			}
		}
	}
	
	public final void render(Graphics g) {
		// stuckOnWall is how the stage 2 and 3 bosses hide, so a hidden boss draws nothing at all,
		// not even its health bar.
		if (boss != null && !boss.stuckOnWall) {
			if (GameMain.currentStage == 0) {		
				if (boss.flashToggle) {
					// The stage 0 quake draws twelve frame-7 tiles across x 28 to 336. The row is
					// drawn 4 px lower on the first frame of a quake started by a left-moving
					// charge, because updateBoss sets pendingAttack then and this code clears it.
					int by = 84;
					if (boss.pendingAttack) {
						by = 88;
						boss.pendingAttack = false;
					}
					for (int i = 1; i < 13; i++) {
						boss.sprite.paintFrame(g, i * 28 - GameScreen.cameraX, by - GameScreen.cameraY, 28, 28, 7);
					}
				}
			} else if(GameMain.currentStage == 3) {
				g.setColor(0xffffff);
				// Stage 3 marks the column it will strike at attackDir: a vertical line down to y
				// 152, plus two slanted lines from y 120 to 142 that form a head.
				g.drawLine(boss.attackDir - GameScreen.cameraX, 0, boss.attackDir - GameScreen.cameraX, 152 - GameScreen.cameraY);
				g.drawLine(boss.attackDir - GameScreen.cameraX, 120 - GameScreen.cameraY, boss.attackDir - GameScreen.cameraX - 10, 142 - GameScreen.cameraY);
				g.drawLine(boss.attackDir - GameScreen.cameraX, 120 - GameScreen.cameraY, boss.attackDir - GameScreen.cameraX + 10, 142 - GameScreen.cameraY);
			} else if(GameMain.currentStage == 4) {
				if(boss.flashToggle) {
					// flashFrame is the player's world x, less 4, recorded when the attack began.
					// The warning line is drawn 10 px right of flashFrame, while the damage column
					// in updateBoss spans flashFrame to flashFrame + 28.
					int offSet = boss.flashFrame + 10 - GameScreen.cameraX;
					g.setColor(0xffffff);
					// A flashOffset below 48 means the player was in the upper part when the
					// attack began, so the line stops at y 68; otherwise it runs to 152.
					if(boss.flashOffset < 48) {
						// warning flash
						g.drawLine(offSet, 0, offSet, 68 - GameScreen.cameraY);
					} else {
						// warning flash
						g.drawLine(offSet, 0, offSet, 152 - GameScreen.cameraY);
					}
					
					// render, not updateBoss, ends the stage 4 attack. Four seconds after it
					// began, the boss returns to roaming and lastHitTime restarts, which also
					// starts the 10 s roam timer in updateBoss.
					if(System.currentTimeMillis() - boss.lastHitTime > 4000) {
						boss.flashToggle = false;
						boss.grounded = false;
						boss.pendingAttack = false;
						boss.lastHitTime = System.currentTimeMillis();
					}
					
					// The strike is drawn after a 500 ms warning, which matches the 500 ms delay
					// before updateBoss deals damage.
					if(System.currentTimeMillis() - boss.lastHitTime > 500) {
						// expanding ring and falling column
						boss.hitFlashTimer += 8;
						g.setColor(0xffffff);
						g.drawArc(162 - GameScreen.cameraX - boss.hitFlashTimer, 16 - GameScreen.cameraY - boss.hitFlashTimer, 28 + (boss.hitFlashTimer * 2), 28 + (boss.hitFlashTimer * 2), 0, 360);
						
						int animY = 0;
						// Upper strikes draw the column from y -96 with the side frames at y 50;
						// lower strikes draw it from -16 with the side frames at 130. Here
						// knockback only holds the column's start y. The seven frames are 24 px
						// apart, so an upper column's last frame sits at y 48.
						if(boss.flashOffset < 48) {
							animY = 50;
							boss.knockback = -96;
						} else {
							animY = 130;
							boss.knockback = -16;
						}
						for(int i = 0; i < 7; i++) {
							boss.sprite.paintFrame(g, boss.flashFrame - GameScreen.cameraX, boss.knockback + (24 * i) - GameScreen.cameraY, boss.w, boss.h, 8);
						}
							
						boss.sprite.paintFrame(g, boss.flashFrame - GameScreen.cameraX - 14, animY - GameScreen.cameraY, boss.w, boss.h, 7);
						boss.sprite.paintFrame(g, boss.flashFrame - GameScreen.cameraX + 14, animY - GameScreen.cameraY, boss.w, boss.h, 7);
					}
				}
				// The magenta ring is drawn while pendingAttack is clear, which is exactly when
				// damageBoss ignores hits on this boss.
				if(!boss.pendingAttack) {
					g.setColor(0xff00ff);
					g.drawArc(boss.x - GameScreen.cameraX - 2, boss.y - GameScreen.cameraY - 2, 30, 30, 0, 360);
				}
			}
			// The health bar sits 6 px above the boss and is 5 px high; its white outline is
			// always boss.w wide.
			g.setColor(0xff0000);
			// Bar width is health / (bossMaxHealth / width). For example, 1200 / 28 gives 42, so
			// full health 1200 / 42 draws 28 px. bossMaxHealth must be at least boss.w or the
			// divisor is 0.
			g.fillRect(boss.x - GameScreen.cameraX, boss.y - GameScreen.cameraY - 6, boss.health / (bossMaxHealth / boss.w), 5);
			g.setColor(0xffffff);
			g.drawRect(boss.x - GameScreen.cameraX, boss.y - GameScreen.cameraY - 6, boss.w, 5);
			boss.sprite.paint(g, boss.x - GameScreen.cameraX, boss.y - GameScreen.cameraY, boss.w, boss.h);
		}
		
		for(int i = 0; i < enemies.length; i++) {
			// updateEnemy sets dying for enemies out of view, so only on-screen enemies are drawn.
			// A dead enemy that is still falling through the view is drawn too.
			if (!enemies[i].dying) {
				// Re-set sprite for shared enemy 4 & 5 sprite
				if (enemies[i].enemyType == 4) {
					// draw uses whatever sequence the shared sprite last had, so the right
					// sequence has to be chosen just before each of these enemies is drawn.
					enemies[i].sprite.setSequence(enemy4Frame);
				} else if (enemies[i].enemyType == 5) {
					enemies[i].sprite.setSequence(enemy5Frame);
				}
				enemies[i].draw(g);
				
				// The stun overlay shows while wasHurt lasts, and updateEnemy clears wasHurt after
				// knockback ms.
				if(enemies[i].wasHurt) {
					if(enemies[i].alive) {
						GameScreen.stunEffect.paint(g, enemies[i].x - GameScreen.cameraX, enemies[i].y - GameScreen.cameraY, 24, 18);
					}
				}
			}
		}
		
		for(int i = 0; i < bullets.length; i++) {
			if(bullets[i].y > 0) {
				if(bullets[i].effectTimer == 2) {
					bulletSprite.setSequence(bulletEnemy2);
				} else if(bullets[i].effectTimer == 3) {
					bulletSprite.setSequence(bulletLeft);
				} else {
					bulletSprite.setSequence(bulletNormal);
				}
				bulletSprite.paint(g, bullets[i].x - GameScreen.cameraX, bullets[i].y - GameScreen.cameraY, 12, 12);
			}
		}
	}
	
	/**
	 * Moves one enemy by one tick, handles its contact and shots against the player, and respawns
	 * it after death. offsetX and offsetY are the player's screen position relative to the enemy's
	 * screen position.
	 */
	private void updateEnemy(Player2 player, Enemy enemy, byte[] tileMap, int[] mapInfo) {
		// Out of view means more than 16 px past the left or top edge, or past the right or bottom
		// edge. Types 1 to 4 do little while out of view; type 5 keeps running.
		if((enemy.x - GameScreen.cameraX > -16) && (enemy.x - GameScreen.cameraX < GameScreen.screenWidth  &&
				enemy.y - GameScreen.cameraY > -16) && (enemy.y - GameScreen.cameraY <= GameScreen.screenHeight)) {
			enemy.dying = false;
		} else {
			enemy.dying = true;
		}
		
		if(!enemy.alive) {
			// A dead enemy drops 4 px per tick. Ten seconds after deathTime it is put back on its
			// start tiles from enemyData with its type's health; types 4 and 5 get no health reset
			// here.
			enemy.y += 4;
			if(System.currentTimeMillis() - enemy.deathTime > 10000) {
				enemy.alive = true;
				
				enemy.setTileX(GameMain.enemyData[GameScreen.selectedLevel][enemy.dataIndex]);
				enemy.setTileY(GameMain.enemyData[GameScreen.selectedLevel][enemy.dataIndex + 1]);
				if(enemy.enemyType == 1) enemy.health = enemy1Health;
				else if(enemy.enemyType == 2) enemy.health = enemy2Health;
				else if(enemy.enemyType == 3) enemy.health = enemy3Health;
			}
			return;
		}
		
		// The hurt stun lasts knockback milliseconds from deathTime. The stage 0 boss sets
		// knockback on every enemy to 1000, or to 112 during its quake.
		if(enemy.wasHurt &&
				System.currentTimeMillis() - enemy.deathTime >= enemy.knockback) {
			enemy.wasHurt = false;
		}
		
		// Set only when the player stands level with the enemy and on the side it faces.
		boolean targetInPlane = false;
		int offsetY = player.y - (enemy.y - GameScreen.cameraY);
		int offsetX = player.x - (enemy.x - GameScreen.cameraX);
		
		// this condition is always true, so every enemy type gets gravity and tile probing
		if(enemy.enemyType != 4 || enemy.enemyType != 3 || enemy.enemyType != 10) {
			// This is a 4 px gravity step. If sample 2 or 3 is solid after it, the enemy is
			// standing and the step is undone below.
			enemy.y += 4;
			enemy.probeTileTypes(tileMap, mapInfo);
			
			// Samples 2 and 3 taken after the step decide whether the enemy is standing. wandering
			// and fleeing record whether each sample is solid, and chasing records whether either
			// one is.
			if((CollisionBox.tileIds[2] > 0 && CollisionBox.tileIds[2] < 16)) {
				enemy.wandering = true;
			} else {
				enemy.wandering = false;
			}
			
			if((CollisionBox.tileIds[3] > 0 && CollisionBox.tileIds[3] < 16)) {
				enemy.fleeing = true;
			} else {
				enemy.fleeing = false;
			}
			
			if(!enemy.wandering && !enemy.fleeing) {
				enemy.chasing = false;
			} else {
				enemy.chasing = true;
				enemy.y -= 4;
			}
		}
		
		switch(enemy.enemyType) {
			case 1: // Enemy Type 1
				if(enemy.dying) break;
				// offsetY equal to enemy.h - player.h puts both bottoms level. For example, a 20
				// px enemy and a 16 px player match when the player's top is 4 px below the
				// enemy's top.
				if(!player.burrowed && offsetY == enemy.h - player.h) {
					if(enemy.mode == 1) {
						if(offsetX <= 0) targetInPlane = true;
					} else {
						if(offsetX >= 0) targetInPlane = true;
					}
					
					// Contact spans from 16 px left of the enemy to its right edge. Unless it is
					// stunned, the enemy hurts the player, pushes it the way the enemy was facing
					// and turns round.
					if(offsetX >= -16 && offsetX <= enemy.w && !enemy.wasHurt) {
						if(player.alive) {
							player.health--;
							GameMain.playSound((byte) 6);
						}
						if(enemy.mode == 1) {
							player.knockbackDir = -1;
							enemy.mode = 2;
						} else {
							player.knockbackDir = 1;
							enemy.mode = 1;
						}
					}
				}

				// A stunned enemy, or one being pushed this tick, does not walk.
				if(!enemy.wasHurt && !enemy.pendingAttack) {
					if(enemy.mode == 1) {
						// Seeing the player doubles the speed to 4 px and plays the run sequence.
						if(targetInPlane) {
							enemy.sprite.setSequence(enemy1Fast);
							enemy.x -= 4;
						} else {
							enemy.sprite.setSequence(enemy1Left);
							enemy.x -= 2;
						}

						enemy.probeTileTypes(tileMap, mapInfo);

						// A solid sample on the left turns the enemy right and steps it back 2 px;
						// after a 4 px run step it is left 2 px further in.
						if((CollisionBox.tileIds[0] > 0 && CollisionBox.tileIds[0] < 16) || (CollisionBox.tileIds[2] > 0 && CollisionBox.tileIds[2] < 16)) {
							enemy.x += 2;
							enemy.mode = 2;
						}
						
						// It also turns when, at the gravity probe, sample 3 was solid and sample
						// 2 was not.
						if(!enemy.wandering && enemy.fleeing) {
							enemy.x += 2;
							enemy.mode = 2;
						}
					} else {
						if(targetInPlane) {
							enemy.sprite.setSequence(enemy1Fast);
							enemy.x += 4;
						} else {
							enemy.sprite.setSequence(enemy1Right);
							enemy.x += 2;
						}

						enemy.probeTileTypes(tileMap, mapInfo);

						// Mirror of the left-moving case, using samples 1 and 3.
						if((CollisionBox.tileIds[1] > 0 && CollisionBox.tileIds[1] < 16) || (CollisionBox.tileIds[3] > 0 && CollisionBox.tileIds[3] < 16)) {
							enemy.x -= 2;
							enemy.mode = 1;
						}
						
						if(enemy.wandering && !enemy.fleeing) {
							enemy.x -= 2;
							enemy.mode = 1;
						}
					}
				}
				
				// pendingAttack pushes the enemy attackDir px for this tick only. If the move
				// reaches a solid sample, it is undone and grounded is set.
				if(enemy.pendingAttack) {
					enemy.grounded = false;
					enemy.x += enemy.attackDir;
					enemy.probeTileTypes(tileMap, mapInfo);

					if((CollisionBox.tileIds[1] > 0 && CollisionBox.tileIds[1] < 16) || (CollisionBox.tileIds[3] > 0 && CollisionBox.tileIds[3] < 16)) {
						enemy.x -= enemy.attackDir;
						enemy.grounded = true;
					} else if((CollisionBox.tileIds[0] > 0 && CollisionBox.tileIds[0] < 16) || (CollisionBox.tileIds[2] > 0 && CollisionBox.tileIds[2] < 16)) {
						enemy.x -= enemy.attackDir;
						enemy.grounded = true;
					}
					enemy.pendingAttack = false;
				}
				break;
			case 2: // Enemy Type 2 (turret)
				// An out-of-view turret hides again and does nothing else.
				if(enemy.dying) {
					enemy.stuckOnWall = true;
					enemy.sprite.setSequence(enemy2Idle);
					break;
				}

				if(offsetY == enemy.h - player.h) {
					// The turret notices the player within 48 px on either side at the same level.
					// Contact uses the same span as type 1, but the push depends on the player's
					// mode, not the turret's.
					if(offsetX >= -48 && offsetX <= 48) targetInPlane = true;
					if(offsetX >= -16 && offsetX <= enemy.w && !enemy.wasHurt) {
						if(player.alive) {
							player.health--;
							GameMain.playSound((byte) 6);
						}
						if(player.mode == 1) {
							player.knockbackDir = 1;
						} else {
							player.knockbackDir = -1;
						}
					}
				}
				
				if(targetInPlane) {
					// Timing example: a player noticed at t=0 brings up the charge pose, the first
					// shot fires after t=2000, the shooting pose lasts until 800 ms after that,
					// and further shots follow every 2 s while the player stays in range.
					if(enemy.stuckOnWall) {
						enemy.sprite.setSequence(enemy2Charge);
						enemy.stuckOnWall = false;
						enemy.lastHitTime = System.currentTimeMillis();
					}

					if(!enemy.stuckOnWall) {
						if(System.currentTimeMillis() - enemy.lastHitTime > 2000 && !enemy.wasHurt) {
							if(offsetX <= 0) {
								enemy.sprite.setSequence(enemy2ShootLeft);
								// With every bullet in flight no shot fires, but lastHitTime still
								// restarts, so the next try waits another 2 s.
								CollisionBox bb = findFreeBullet();
								if(bb != null) {
									bb.x = enemy.x;
									// Shots leave 10 px below the turret's top: a left shot from
									// its left edge, a right shot from its right edge.
									bb.y = enemy.y + 10;
									bb.mode = 1;
									bb.effectTimer = enemy.enemyType;
								}
							}
							else {
								enemy.sprite.setSequence(enemy2ShootRight);
								CollisionBox bb = findFreeBullet();
								if(bb != null) {
									bb.x = enemy.x + enemy.w;
									bb.y = enemy.y + 10;
									bb.mode = 2;
									bb.effectTimer = enemy.enemyType;
								}
							}
							enemy.lastHitTime = System.currentTimeMillis();
						}

						if((enemy.sprite.getSequence() == enemy2ShootLeft ||
								enemy.sprite.getSequence() == enemy2ShootRight) &&
								System.currentTimeMillis() - enemy.lastHitTime > 800) {
							enemy.sprite.setSequence(enemy2Charge);
						}
					}
				} else {
					// Losing the player hides the turret again, so the 2 s wait starts over the
					// next time the player is noticed.
					enemy.sprite.setSequence(enemy2Idle);
					enemy.stuckOnWall = true;
				}
				break;
			case 3: // Enemy Type 3 (rushes when close, shoots from range)
				if(enemy.dying) break;
				// Seeing the player and contact work as for type 1.
				if(!player.burrowed && offsetY == enemy.h - player.h) {
					if(enemy.mode == 1) {
						if(offsetX <= 0) targetInPlane = true;
					} else {
						if(offsetX >= 0) targetInPlane = true;
					}
					
					if(offsetX >= -16 && offsetX <= enemy.w && !enemy.wasHurt) {
						if(player.alive) {
							player.health--;
							GameMain.playSound((byte) 6);
						}
						if(enemy.mode == 1) {
							player.knockbackDir = -1;
							enemy.mode = 2;
						} else {
							player.knockbackDir = 1;
							enemy.mode = 1;
						}
					}
				}

				if(!enemy.wasHurt && !enemy.pendingAttack) {
					if(enemy.mode == 1) {
						if(targetInPlane) {
							// Within 48 px the enemy rushes at 4 px per tick in the shooting pose;
							// farther off it stands and fires.
							if(offsetX >= -48 && offsetX <= 48) {
								enemy.sprite.setSequence(enemy3ShootLeft);
								enemy.x -= 4;
							} else {
								// Far-fire example: a shot at t=0 shows the launch pose, the rest
								// pose appears after t=800, and the next shot fires after t=1000.
								if(System.currentTimeMillis() - enemy.lastHitTime > 1000) {
									enemy.sprite.playSequence(enemy3LaunchLeft, 1);
									enemy.lastHitTime = System.currentTimeMillis();
									CollisionBox bb = findFreeBullet();
									if(bb != null) {
										bb.x = enemy.x;
										bb.y = enemy.y + 14;
										bb.mode = 1;
										bb.effectTimer = enemy.enemyType;
									}
								}
								if(System.currentTimeMillis() - enemy.lastHitTime > 800) {
									enemy.sprite.setSequence(enemy3Rest);
								}
							}
						} else {
							enemy.sprite.setSequence(enemy3LeftFire);
							enemy.x -= 2;
						}

						enemy.probeTileTypes(tileMap, mapInfo);

						if((CollisionBox.tileIds[0] > 0 && CollisionBox.tileIds[0] < 16) || (CollisionBox.tileIds[2] > 0 && CollisionBox.tileIds[2] < 16)) {
							enemy.x += 2;
							enemy.mode = 2;
						}
						
						if(!enemy.wandering && enemy.fleeing) {
							enemy.x += 2;
							enemy.mode = 2;
						}
					} else {
						if(targetInPlane) {
							if(offsetX >= -48 && offsetX <= 48) {
								enemy.sprite.setSequence(enemy3ShootRight);
								enemy.x += 4;
							} else {
								if(System.currentTimeMillis() - enemy.lastHitTime > 1000) {
									enemy.sprite.playSequence(enemy3LaunchRight, 1);
									enemy.lastHitTime = System.currentTimeMillis();
									CollisionBox bb = findFreeBullet();
									if(bb != null) {
										bb.x = enemy.x + enemy.w;
										bb.y = enemy.y + 14;
										bb.mode = 2;
										bb.effectTimer = enemy.enemyType;
									}
								}
								if(System.currentTimeMillis() - enemy.lastHitTime > 800) {
									enemy.sprite.setSequence(enemy3Up);
								}
							}
						} else {
							// Walking right uses the enemy3LeftPrep sequence, frames 7 and 8.
							enemy.sprite.setSequence(enemy3LeftPrep);
							enemy.x += 2;
						}

						enemy.probeTileTypes(tileMap, mapInfo);

						if((CollisionBox.tileIds[1] > 0 && CollisionBox.tileIds[1] < 16) || (CollisionBox.tileIds[3] > 0 && CollisionBox.tileIds[3] < 16)) {
							enemy.x -= 2;
							enemy.mode = 1;
						}
						
						if(enemy.wandering && !enemy.fleeing) {
							enemy.x -= 2;
							enemy.mode = 1;
						}
					}
				}
				
				if(enemy.pendingAttack) {
					enemy.grounded = false;
					enemy.x += enemy.attackDir;
					enemy.probeTileTypes(tileMap, mapInfo);

					if((CollisionBox.tileIds[1] > 0 && CollisionBox.tileIds[1] < 16) || (CollisionBox.tileIds[3] > 0 && CollisionBox.tileIds[3] < 16)) {
						enemy.x -= enemy.attackDir;
						enemy.grounded = true;
					} else if((CollisionBox.tileIds[0] > 0 && CollisionBox.tileIds[0] < 16) || (CollisionBox.tileIds[2] > 0 && CollisionBox.tileIds[2] < 16)) {
						enemy.x -= enemy.attackDir;
						enemy.grounded = true;
					}
					enemy.pendingAttack = false;
				}
				break;
			case 4: // Enemy Type 4
				// Type 4 fires every 4 s toward the player's side, whatever the player's height.
				// While out of view it skips the shot without restarting the timer, so it fires on
				// the first tick it is back in view.
				if(System.currentTimeMillis() - enemy.lastHitTime > 4000) {
					if(enemy.dying) break;
					if(offsetX <= 0) {
						CollisionBox bb = findFreeBullet();
						if(bb != null) {
							// The 8 px box spans x-12 to x-4, outside the enemy's left edge. Shots
							// from both sides start 12 px below the enemy's top.
							bb.x = enemy.x - 12;
							bb.y = enemy.y + 12;
							bb.mode = 1;
							bb.effectTimer = enemy.enemyType;
						}
					}
					else {
						CollisionBox bb = findFreeBullet();
						if(bb != null) {
							bb.x = enemy.x + enemy.w;
							bb.y = enemy.y + 12;
							bb.mode = 2;
							bb.effectTimer = enemy.enemyType;
						}
					}
					enemy.lastHitTime = System.currentTimeMillis();
				}
				break;
			case 5:
				// Type 5 hurts on the same contact span as type 1, then jumps back to the start y
				// held in knockback.
				if(offsetY == enemy.h - player.h && (offsetX >= -16 && offsetX <= enemy.w)) {
					if(player.alive) {
						player.health--;
						GameMain.playSound((byte) 6);
					}
					if(player.mode == 1) {
						player.knockbackDir = -1;
					} else {
						player.knockbackDir = 1;
					}
					enemy.y = enemy.knockback;
				}
				
				// Landing, or falling below levelInfo[level][1] * 16 px, also sends it back to the
				// start, so it keeps dropping from the same place. For example, a value of 10
				// gives a limit of y 160.
				if(enemy.chasing || enemy.y > (GameMain.levelInfo[GameScreen.selectedLevel][1] * 16)) {
					enemy.y = enemy.knockback; 
				}
				break;
		}
		return;
	}

	public final void updateBoss(Player2 player) {
		// GameMain.currentStage selects which boss pattern runs. Each pattern sets gameState 3 a
		// few seconds after deathTime.
		if(boss == null) return;
		switch(GameMain.currentStage) {
			case 0:
				if(!boss.alive) {
					// Stage 0 finishes the level 5.5 s after the boss died.
					if(System.currentTimeMillis() - boss.deathTime > 5500) {
						GameScreen.gameState = 3;
						GameMain.playSound((byte) 7);
						GameScreen.splashStartTime = System.currentTimeMillis();
					}
					return;
				}
				
				// The boss patrols between world x 32 and 320 and turns at either end.
				if(boss.x < 32) boss.mode = 2;
				if(boss.x > 320) boss.mode = 1;
				
				// A hit shows the hurt pose for one tick and skips movement and contact for that
				// tick.
				if(boss.damaged) {
					boss.damaged = false;
					boss.sprite.setSequence(bossHurt);
					return;
				}
				
				// Cycle example: the boss patrols for 8 s from lastHitTime, then stands charging.
				// At 9 s it moves again and starts a 2 s quake.
				if(System.currentTimeMillis() - boss.lastHitTime > 8000) {
					if(!boss.grounded) boss.grounded = true;
				}
				
				if(!boss.flashToggle) {
					
					for(int i = 0; i < enemies.length; i++) {
						enemies[i].knockback = 1000;
					}
					
				} else {
					// During the quake a burrowed player is forced out.
					if(player.burrowed) player.burrowed = false;
					
					// wasHurt serves as the shake phase: the camera moves up 2 px and back down on
					// alternate ticks, and a grounded player is bumped up 6 px on the upward
					// ticks.
					if(boss.wasHurt) {
						GameScreen.cameraY -= 2;
						if(player.alive && player.onGround) player.y -= 6;
						boss.wasHurt = false;
					} else {
						GameScreen.cameraY += 2;
						boss.wasHurt = true;
					}
					
					// The quake lasts 2 s from its start, and ending it restarts the 8 s patrol
					// timer.
					if(System.currentTimeMillis() - boss.lastHitTime > 2000) {
						boss.flashToggle = false;
						boss.lastHitTime = System.currentTimeMillis();
					}
					
					// The quake hurts a player whose world position is within x 32 to 320 and y 60
					// to 100 and who is not already being pushed.
					if(player.x + GameScreen.cameraX > 32 && player.x + GameScreen.cameraX < 320 && player.y + GameScreen.cameraY > 60 && player.y + GameScreen.cameraY < 100 &&
							player.knockbackDir == 0) {
						GameMain.playSound((byte) 6);
						if(player.alive) player.health--;
						if(player.mode == 1) player.knockbackDir = -1;
						else player.knockbackDir = 1;
					}
					
					for(int i = 0; i < enemies.length; i++) {
						enemies[i].knockback = 112;	
					}
				}
			
				if(boss.mode == 1) {
					if(!boss.grounded) {
						boss.sprite.setSequence(bossMoveLeft);
						boss.x -= 4;
					} else {
						boss.sprite.setSequence(bossCharge);
						
						// Only the left-moving boss sets pendingAttack, which render uses to draw
						// the quake row 4 px lower for one frame.
						if(System.currentTimeMillis() - boss.lastHitTime > 9000) {
							boss.sprite.setSequence(bossMoveLeft);
							boss.grounded = false;
							boss.flashToggle = true;
							boss.pendingAttack = true;
							boss.lastHitTime = System.currentTimeMillis();
						}
					}
				} else {
					if(!boss.grounded) {
						boss.sprite.setSequence(bossMoveRight);
						boss.x += 4;
					} else {
						boss.sprite.setSequence(bossAttack);
						
						if(System.currentTimeMillis() - boss.lastHitTime > 9000) {
							boss.sprite.setSequence(bossMoveRight);
							boss.grounded = false;
							boss.flashToggle = true;
							boss.lastHitTime = System.currentTimeMillis();
						}
					}
				}
				
				CollisionBox bCollision1 = player.getHitBox();

				// Contact always sets the push direction, but costs health only when the player
				// was not already being pushed.
				if(boss.overlaps(bCollision1)) {
					GameMain.playSound((byte) 6);
					if(player.alive && player.knockbackDir == 0) player.health--;
					if(player.mode == 1) player.knockbackDir = -1;
					else player.knockbackDir = 1;
				}
			break;
			case 1:
				if(!boss.alive) {
					boss.y += 2;
					if(System.currentTimeMillis() - boss.deathTime > 5000) {
						GameScreen.gameState = 3;
						GameMain.playSound((byte) 7);
						GameScreen.splashStartTime = System.currentTimeMillis();
					}
					return;
				}
				
				// While not diving, the boss crosses the screen at 8 px per tick.
				if(!boss.grounded) {
					// Leaving past x -30 or 400 turns it around. chasing then moves it to the
					// other row below.
					if(boss.x < -30) {
						boss.mode = 2;
						boss.chasing = true;
					}
					else if(boss.x > 400) {
						boss.mode = 1;
						boss.chasing = true;
					}
					
					if(boss.mode == 1) {
						boss.x -= 8;
						boss.sprite.setSequence(bossMoveLeft);
					} else {
						boss.x += 8;
						boss.sprite.setSequence(bossMoveRight);
					}
					
					// A dive starts when the player is 28 to 47 px below the boss's top and in
					// front of it. That means from 37 px left of the boss's x to 13 px right of it
					// when moving left, or 15 to 61 px right when moving right.
					int offsetY = player.y - (boss.y - GameScreen.cameraY);
					if(offsetY >= 28 && offsetY < 48) {
						int offsetX = player.x - (boss.x - GameScreen.cameraX);
						
						if(boss.mode == 1) {
							if(offsetX > 0 - 38 && offsetX < 14) {
								boss.grounded = true;
								boss.flashOffset = 0;
							}
						} else {
							if(offsetX > 14 && offsetX < 48 + 14) {
								boss.grounded = true;
								boss.flashOffset = 0;
							}
						}
					}
				} else {
					if(boss.mode == 1) {
						boss.sprite.setSequence(bossCharge);
						boss.x -= 8;
					} else {
						boss.sprite.setSequence(bossAttack);
						boss.x += 8;
					}
					
					// A dive drops 3 px per tick and flashOffset counts the drop, so the dive ends
					// after 11 ticks, 33 px down, and the boss keeps that height.
					boss.y += 3;
					boss.flashOffset += 3;
					
					if(boss.flashOffset >= 32) {
						boss.grounded = false;
					}
				}
				
				// Once it is fully off either side after turning, it jumps to tile row 9 if it was
				// above y 96, or to row 3 otherwise.
				if(boss.chasing && (boss.x < -30 || boss.x > 400)) {
					if(boss.y < 96) boss.setTileY(9);
					else boss.setTileY(3);
					boss.chasing = false;
				}
				
				bCollision1 = player.getHitBox();

				// Stage 1 contact costs 2 health and ignores burrowed players and players already
				// being pushed.
				if(boss.overlaps(bCollision1) && player.knockbackDir == 0 && !player.burrowed) {
					GameMain.playSound((byte) 6);
					if(player.alive) player.health -= 2;
					if(player.mode == 1) player.knockbackDir = -1;
					else player.knockbackDir = 1;
				}
				
			break;
			case 2:
				if(!boss.alive) {
					if(System.currentTimeMillis() - boss.deathTime > 4000) {
						boss.sprite.setSequence(bossDown);
						if(System.currentTimeMillis() - boss.deathTime > 5000) {
							GameScreen.gameState = 3;
							GameMain.playSound((byte) 7);
							GameScreen.splashStartTime = System.currentTimeMillis();
						}
					}
					return;
				}
				
				// Here stuckOnWall means hidden. After 3 s hidden the boss reappears 8 px up and
				// left of the player, converted to world coordinates.
				if(boss.stuckOnWall && !boss.grounded && System.currentTimeMillis() - boss.lastHitTime > 3000) {
					boss.x = player.x - 8 + GameScreen.cameraX;
					boss.y = player.y - 8 + GameScreen.cameraY;
					boss.lastHitTime = System.currentTimeMillis();
					boss.sprite.setSequence(bossMoveRight);
					boss.stuckOnWall = false;
					boss.grounded = true;
				}
				if(!boss.stuckOnWall && boss.grounded) {
					// Each second it switches: from the move pose it starts the charge; otherwise
					// it returns to the move pose and clears grounded, which hides it again 1 s
					// later.
					if(System.currentTimeMillis() - boss.lastHitTime > 1000) {
						if(boss.sprite.getSequence() == bossMoveRight) {
							boss.chasing = false;
							boss.sprite.playSequence(bossCharge, 1);
						}
						else {
							boss.sprite.setSequence(bossMoveRight);
							boss.grounded = false;
							boss.chasing = false;
						}
						boss.lastHitTime = System.currentTimeMillis();
					}
					
					if(boss.sprite.getSequence() == bossCharge) {
						// The strike happens once per charge, on frame 1. chasing blocks a repeat
						// and also opens the window in which damageBoss accepts a hit. The box is
						// 16 px shorter only for this test.
						if(boss.sprite.getCurrentFrame() == 1 && !boss.chasing) {
							boss.chasing = true;
							bCollision1 = player.getHitBox();
							boss.h -= 16;
							if(boss.overlaps(bCollision1)) {
								GameMain.playSound((byte) 6);
								if(player.alive) player.health--;
								// A player using the whip is hurt but not pushed.
								if(!player.whipLeft && !player.whipRight) {
									if(player.mode == 1) player.knockbackDir = -1;
									else player.knockbackDir = 1;
								}
							}
							boss.h += 16;
						}
					}
				}
				
				if(!boss.stuckOnWall && !boss.grounded) {
					if(System.currentTimeMillis() - boss.lastHitTime > 1000) {
						boss.stuckOnWall = true;
						boss.lastHitTime = System.currentTimeMillis();
					}
				}
			break;
			case 3:
				if(!boss.alive) {
					if(System.currentTimeMillis() - boss.deathTime > 4000) {
						boss.sprite.setSequence(bossDown);
						if(System.currentTimeMillis() - boss.deathTime > 5000) {
							GameScreen.gameState = 3;
							GameMain.playSound((byte) 7);
							GameScreen.splashStartTime = System.currentTimeMillis();
						}
					}
					return;
				}
				
				// After 1 s hidden the boss reappears at the top, above the player.
				if(boss.stuckOnWall) {
					if(System.currentTimeMillis() - boss.lastHitTime > 1000) {
						boss.x = player.x + 2 + GameScreen.cameraX;
						boss.y = 0;
						boss.lastHitTime = System.currentTimeMillis();
						boss.sprite.setSequence(bossMoveRight);
						boss.stuckOnWall = false;
						boss.chasing = false;
						boss.flashToggle = false;
						// attackDir is the world x of the strike column. It is 8 px past the
						// player's edge on the side being held, or the player's centre when no
						// direction is held; the boss's x is then set 10 px left of it.
						if(player.rightHeld) {
							boss.attackDir = player.x + player.w + 8 + GameScreen.cameraX;
						}
						else if(player.leftHeld) {
							boss.attackDir = player.x - 8 + GameScreen.cameraX;
						}
						else {
							boss.attackDir = player.x + (player.w / 2) + GameScreen.cameraX;
						}
						boss.x = boss.attackDir - 10;
						boss.damaged = false;
					}
				} else {
					if(boss.sprite.getSequence() == bossMoveRight) {
						// The boss falls 32 px per tick: from y 0 it takes four ticks to reach
						// 128, and the fifth tick switches to the charge pose.
						if(boss.y < 120) {
							boss.y += 32;
						} else {
							boss.sprite.setSequence(bossCharge);
							bCollision1 = player.getHitBox();
							// Contact is checked on that tick only, because afterwards the
							// sequence is no longer bossMoveRight.
							if(boss.overlaps(bCollision1)) {
								GameMain.playSound((byte) 6);
								if(player.alive) player.health--;
								if(player.mode == 1) player.knockbackDir = -1;
								else player.knockbackDir = 1;
							}
						}
					}
					if(boss.sprite.getSequence() == bossCharge) {
						// Once the charge has looped once the boss opens up, and chasing makes it
						// hittable in damageBoss.
						if(boss.sprite.getLoopCount() == 1) {
							boss.lastHitTime = System.currentTimeMillis();
							boss.chasing = true;
							boss.sprite.setSequence(bossAttack);
						}
					}
					// 500 ms later, or at once after damage, it climbs 6 px per tick (12 when
					// damaged) and hides again once it reaches y 0.
					if(boss.chasing && (System.currentTimeMillis() - boss.lastHitTime > 500 || boss.damaged)) {
						boss.sprite.setSequence(bossAttack);
						if(boss.y > 0) {
							if(boss.damaged) boss.y -= 12;
							else boss.y -= 6;
						} else {
							boss.chasing = false;
							boss.stuckOnWall = true;
							boss.lastHitTime = System.currentTimeMillis();
						}
					}
				}
			break;
			case 4:
				if(!boss.alive) {
					if(System.currentTimeMillis() - boss.deathTime > 5000) {
						GameScreen.gameState = 3;
						GameMain.playSound((byte) 7);
						GameScreen.splashStartTime = System.currentTimeMillis();
					}
					return;
				}
				
				// On this stage grounded marks the attack phase; it is set after 10 s of roaming.
				if(boss.grounded) {
					if(!boss.flashToggle) {
						// The boss moves toward x 162 by 2 px per tick and toward y 10, and starts
						// the attack once y is 10 or less and x is 161 to 163.
						if(boss.x < 162) boss.x += 2;
						else boss.x -= 2;
						if(boss.y > 10) boss.y -= 2;
						else boss.y += 4;
						
						if(boss.y <= 10 && boss.x < 164 && boss.x > 160) {
							boss.flashToggle = true;
							boss.lastHitTime = System.currentTimeMillis();
							// The player's world position at this moment fixes the strike.
							// flashFrame is its x less 4, and flashOffset is its y, which chooses
							// the upper or lower strike when compared with 48.
							boss.flashFrame = player.x + GameScreen.cameraX - 4;
							boss.flashOffset = player.y + GameScreen.cameraY;
							boss.knockback = 0;
							boss.hitFlashTimer = 0;
							boss.pendingAttack = true;
							boss.sprite.setSequence(boss.attackDir);
						}
					} else {
						// During the attack the boss sinks 1 px per tick toward y 48 and snaps to
						// it once within 4 px.
						if(boss.y < 48) {
							if(48 - boss.y < 4) {
								boss.y = 48;
							} else {
								boss.y += 1;
							}
						}
						
						if(player.burrowed) player.burrowed = false;
						
						if(boss.wasHurt) {
							GameScreen.cameraY -= 2;
							if(player.alive && player.onGround) player.y -= 6;
							boss.wasHurt = false;
						} else {
							GameScreen.cameraY += 2;
							boss.wasHurt = true;
						}
						
						// After the 500 ms warning, one damage goes to a player who is not already
						// being pushed, is inside the 28 px column starting at flashFrame, and is
						// on the same side of y 48 as the recorded flashOffset.
						if(System.currentTimeMillis() - boss.lastHitTime > 500) {
							if(player.x + GameScreen.cameraX > boss.flashFrame && player.x + GameScreen.cameraX < boss.flashFrame + 28 &&
								player.knockbackDir == 0 && ((boss.flashOffset < 48 && player.y + GameScreen.cameraY < 48) || (boss.flashOffset > 48 && player.y + GameScreen.cameraY > 48))) {
								if(player.mode == 1) player.knockbackDir = -1;
								else player.knockbackDir = 1;
								GameMain.playSound((byte) 6);
								if(player.alive) player.health--;
							}
						}
					}
				} else {
					// Roaming bounces between x 64 and 304 at 4 px per tick.
					if(boss.x < 64) boss.mode = 2;
					if(boss.x > 304) boss.mode = 1;
					
					if(boss.mode == 1) {
						boss.sprite.setSequence(bossMoveLeft);
						boss.x -= 4;
					} else {
						boss.sprite.setSequence(bossMoveRight);
						boss.x += 4;
					}
					
					if(System.currentTimeMillis() - boss.lastHitTime > 10000) {
						boss.grounded = true;
						boss.sprite.setSequence(bossCharge);
					}					
				}
				
				// Body contact works as in stage 1 but costs one health.
				bCollision1 = player.getHitBox();
				if(boss.overlaps(bCollision1) && player.knockbackDir == 0 && !player.burrowed) {
					GameMain.playSound((byte) 6);
					if(player.alive) player.health--;
					if(player.mode == 1) player.knockbackDir = -1;
					else player.knockbackDir = 1;
				}
			break;
		}
	}
	
	/**
	 * Returns the first box with negative y, and the caller fills it in to fire. Returns null when
	 * all bulletCount boxes are in flight, and callers then skip the shot.
	 */
	public final CollisionBox findFreeBullet() {
		for(int i = 0; i < bulletCount; i++) {
			if(bullets[i].y < 0) return bullets[i];
		}
		return null;
	}
	
	/**
	 * Puts enemy id into its type's still pose. Type 3 chooses the pose by its mode, and types 4
	 * and 5 are left unchanged. id must be a valid index into enemies.
	 */
	public final void setEnemyFrame(int id) {
		switch(enemies[id].enemyType) {
			case 1:
				enemies[id].sprite.setSequence(enemy1Idle);
				break;
			case 2:
				enemies[id].sprite.setSequence(enemy2Hidden);
				break;
			case 3:
				if(enemies[id].mode == 1) {
					enemies[id].sprite.setSequence(enemy3Turn);
				}
				else {
					enemies[id].sprite.setSequence(enemy3Rest2);
				}
				break;
		}
	}
	
	/**
	 * Builds the boss for the current stage from the given tile coordinates with type 10. An
	 * exception leaves the previous boss in place.
	 */
	public final void loadBoss() {
		try {
			switch(GameMain.currentStage) {
				case 0:
					// Stage 0 loads its image from boss.png; every other stage decodes
					// GameMain.bossData.
					boss = new Enemy(11, 5, 28, 28, Image.createImage("/boss.png"), 10);
					bossMaxHealth = 1200;
					boss.health = bossMaxHealth;
					boss.stuckOnWall = false;
					// lastHitTime starts the stage's first timer; on stage 0 the 8 s patrol counts
					// from here.
					boss.lastHitTime = System.currentTimeMillis();
					bossMoveLeft = boss.sprite.addSequence(0, 1, 2, 300);
					bossCharge = boss.sprite.addSequence(4, 4, 1, 0);
					bossMoveRight = boss.sprite.addSequence(2, 3, 2, 300);
					bossAttack = boss.sprite.addSequence(5, 5, 2, 300);
					bossHurt = boss.sprite.addSequence(6, 6, 1, 0);
					bossDown = boss.sprite.addSequence(7, 7, 1, 0);
				break;
				case 1:
					boss = new Enemy(1, 5, 28, 28, Image.createImage(GameMain.bossData, 0, GameMain.bossData.length), 10);
					bossMaxHealth = 500;
					boss.health = bossMaxHealth;
					boss.stuckOnWall = false;
					boss.lastHitTime = System.currentTimeMillis();
					bossMoveLeft = boss.sprite.addSequence(0, 1, 2, 300);
					bossCharge = boss.sprite.addSequence(2, 2, 1, 0);
					bossMoveRight = boss.sprite.addSequence(3, 4, 2, 300);
					bossAttack = boss.sprite.addSequence(5, 5, 2, 300);
					bossHurt = boss.sprite.addSequence(6, 6, 1, 0);
				break;
				case 2:
					boss = new Enemy(0, 0, 32, 32, Image.createImage(GameMain.bossData, 0, GameMain.bossData.length), 10);
					bossMaxHealth = 700;
					boss.health = bossMaxHealth;
					// Stages 2 and 3 start hidden, so updateBoss first waits with stuckOnWall set
					// before placing the boss near the player.
					boss.stuckOnWall = true;
					boss.lastHitTime = System.currentTimeMillis();
					bossMoveRight = boss.sprite.addSequence(0, 0, 1, 0);
					bossMoveLeft = boss.sprite.addSequence(2, 2, 1, 0);
					bossCharge = boss.sprite.addSequence(1, 2, 2, 300);
					bossHurt = boss.sprite.addSequence(3, 3, 1, 0);
					bossDown = boss.sprite.addSequence(4, 4, 1, 0);
				break;
				case 3:
					boss = new Enemy(0, 0, 32, 20, Image.createImage(GameMain.bossData, 0, GameMain.bossData.length), 10);
					bossMaxHealth = 700;
					boss.health = bossMaxHealth;
					boss.stuckOnWall = true;
					boss.lastHitTime = System.currentTimeMillis();
					bossMoveRight = boss.sprite.addSequence(1, 1, 1, 0);
					bossMoveLeft = boss.sprite.addSequence(0, 0, 1, 0);
					bossCharge = boss.sprite.addSequence(2, 3, 2, 300);
					bossHurt = boss.sprite.addSequence(6, 6, 1, 0);
					bossDown = boss.sprite.addSequence(7, 7, 1, 0);
					bossAttack = boss.sprite.addSequence(4, 5, 2, 300);
				break;
				case 4:
					boss = new Enemy(5, 3, 24, 24, Image.createImage(GameMain.bossData, 0, GameMain.bossData.length), 10);
					bossMaxHealth = 400;
					boss.health = bossMaxHealth;
					boss.stuckOnWall = false;
					boss.lastHitTime = System.currentTimeMillis();
					bossMoveLeft = boss.sprite.addSequence(0, 1, 2, 500);
					bossCharge = boss.sprite.addSequence(4, 4, 1, 0);
					// For this boss attackDir holds a sequence id rather than a direction.
					// updateBoss plays it as the attack pose.
					boss.attackDir = boss.sprite.addSequence(5, 5, 1, 0);
					bossMoveRight = boss.sprite.addSequence(2, 3, 2, 500);
					bossHurt = boss.sprite.addSequence(6, 6, 1, 0);
					bossAttack = boss.sprite.addSequence(7, 7, 1, 0);
					bossDown = boss.sprite.addSequence(8, 8, 1, 0);
				break;
			}
		} catch(Exception e) { }
	}
	
	/**
	 * Applies a hit if the current stage's pattern is open to one. Returns true only when stage 2
	 * or 3 takes the hit. Stages 0, 1 and 4 return false even when damage is dealt, and it returns
	 * false whenever there is no boss.
	 */
	public final boolean damageBoss(int damage) {
		if(boss == null) return false;
		
		// Damage is doubled while GameMain.doubleDamage is set.
		if(GameMain.doubleDamage) {
			damage *= 2;
		}
		
		switch(GameMain.currentStage) {
			case 0:
				boss.takeDamage(damage);
				boss.sprite.setSequence(bossHurt);
				break;
			case 1:
				boss.takeDamage(damage);
				boss.sprite.setSequence(bossHurt);
				break;
			case 2:
				// Stage 2 can be hit only just after its strike, and clearing chasing allows one
				// hit per strike.
				if(boss.chasing && !boss.stuckOnWall) {
					boss.takeDamage(damage);
					boss.sprite.setSequence(bossHurt);
					boss.chasing = false;
					return true;
				}
				break;
			case 3:
				if(boss.chasing) {
					boss.takeDamage(damage);
					boss.sprite.setSequence(bossHurt);
					// Stage 3 sets deathTime here, which starts its 4 s and 5 s finish timers in
					// updateBoss.
					if(!boss.alive) boss.deathTime = System.currentTimeMillis();
					return true;
				}
				break;
			case 4:
				// Stage 4 can be hit only during its attack. A hit ends the attack, sends the boss
				// back to roaming from y 48 and restarts its 10 s timer.
				if(boss.pendingAttack) {
					boss.takeDamage(damage);
					boss.sprite.setSequence(bossHurt);
					boss.flashToggle = false;
					boss.grounded = false;
					boss.pendingAttack = false;
					boss.lastHitTime = System.currentTimeMillis();
					boss.y = 48;
				}
				break;
		}
		return false;
	}
}
