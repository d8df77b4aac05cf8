/*
 * Runs one enemy: its per-update behaviour as a state machine in mode, its drawing with a hit
 * effect and an alert icon, damage, death and respawn. update first advances the enemy's own
 * animation fields, then lets alertState freeze all other logic, then handles death and stun, and
 * finally switches on mode. Modes 0 and 1 walk right and left, 100 and 101 pause between them, 2
 * and 3 chase the hero and add Trap shots to cont.enemyShots, and 4 walks back to homeX. takeHit
 * starts the stun and may set dead.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Enemies, and the kind-2 projectiles kept in cont.enemies, share this class. Every enemy of a
 * kind shares one Animation, so each keeps its own animSeq, animFrame and animTick and draws
 * through drawAt.
 */
public final class Enemy {
	
	/**
	 * sprites holds one Animation per kind and is filled by loadSprites, which must run before any
	 * Enemy is built.
	 */
	public short posX; public short posY; public static Animation[] sprites; public short alertState;
	public short alertTimer = 4;
	/**
	 * patrolTime and cooldown count update calls. knockback keeps the last hit's d; a positive
	 * value selects hit-effect sequence 2, otherwise 3.
	 */
	public short health; public short patrolTime; public short cooldown; public short mode; public short knockback;
	public short homeX; public short homeY; public short kind; public boolean stunned; public short stunTimer; public boolean dead;
	
	public short animSeq; public short animFrame; public short animLoops; public Animation anim; public short animLoopMode; public short animTick;
	
	/**
	 * i is the kind and indexes sprites, so it must be 0 to 2. d sets patrolTime to d * 4 updates;
	 * for example, d 3 gives 12.
	 */
	public Enemy(int x, int y, int i, int d)
	{
		posX = (short)x;
		posY = (short)y;
		homeX = (short)x;
		homeY = (short)y;
		kind = (short)i;
		patrolTime = (short)(d*4);
		cooldown = (short)(d*4);
		health = 3;
		anim = Enemy.sprites[i];
	}
	
	public static void loadSprites()
	{
		Enemy.sprites = new Animation[3];
		
		Enemy.sprites[0] = ImageBank.loadSprite("/di_1.sfb");
		Enemy.sprites[1] = ImageBank.loadSprite("/di_2.sfb");
		Enemy.sprites[2] = ImageBank.loadSprite("/di_3.sfb");
	}
	
	public final void render(Graphics g, GameLoop cont)
	{
		if (dead) {
			// After death, stunTimer counts down from 3. The hit explosion plays while it is above
			// 0, then the body shows until -20, and from -9 on it is hidden on even frames so it
			// blinks.
			if (stunTimer >= -20 && stunTimer <= 0) {
				// Blink while fading out
				if ((GameLoop.frameCount % 2) == 0) {
					if (stunTimer < -8) return;
				}
				try {
					anim.drawAt(posX-GameLoop.cameraX,posY-GameLoop.cameraY+12,g,animSeq,animFrame);
				} catch (Exception e) {
				}
				return;
			} else if (stunTimer > 0) {
				if (knockback > 0) {
					// stunTimer values 3, 2 and 1 map to explosion frames 0, 1 and 2.
					cont.explosionAnim.drawAt(posX-GameLoop.cameraX,posY-GameLoop.cameraY,g,2,3-stunTimer);
				} else {
					cont.explosionAnim.drawAt(posX-GameLoop.cameraX,posY-GameLoop.cameraY,g,3,3-stunTimer);
				}
			}
			return;
		}
		
		// Draws only when the position lies within the screen widened by 32 px on the left and 48
		// px on top.
		if (posX > GameLoop.cameraX - 32 && posY > GameLoop.cameraY - 48 && posX < GameLoop.cameraX + GameLoop.screenWidth && posY < GameLoop.cameraY + GameLoop.screenHeight) {
			try {
				// drawAt overwrites the shared Animation's seq and frame on each call, so this
				// enemy's animSeq and animFrame decide what is shown.
				anim.drawAt(posX-GameLoop.cameraX,posY-GameLoop.cameraY+12,g,animSeq,animFrame);
			} catch (Exception e) {
			}
		}
		
		// hudIcon is read as a strip of 14 px cells. The 14x16 clip shows the cell at offset 0 for
		// state 2, 14 for state 1, 28 for state 3 and 42 for state 4, taken from row 15 of the
		// image.
		switch (alertState) {
			case 1:
				g.setClip(posX-GameLoop.cameraX,posY-GameLoop.cameraY-30,14,16);
				g.drawImage(cont.hudIcon,posX-GameLoop.cameraX-14,posY-GameLoop.cameraY-30-15,Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				g.setClip(posX-GameLoop.cameraX,posY-GameLoop.cameraY-30,14,16);
				g.drawImage(cont.hudIcon,posX-GameLoop.cameraX,posY-GameLoop.cameraY-30-15,Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				g.setClip(posX-GameLoop.cameraX,posY-GameLoop.cameraY-30,14,16);
				g.drawImage(cont.hudIcon,posX-GameLoop.cameraX-28,posY-GameLoop.cameraY-30-15,Graphics.TOP | Graphics.LEFT);
				break;
			case 4:
				g.setClip(posX-GameLoop.cameraX,posY-GameLoop.cameraY-30,14,16);
				g.drawImage(cont.hudIcon,posX-GameLoop.cameraX-42,posY-GameLoop.cameraY-30-15,Graphics.TOP | Graphics.LEFT);
				break;
				
		}
		
		if (stunned) {
			if (knockback > 0) {
				cont.explosionAnim.drawAt(posX-GameLoop.cameraX,posY-GameLoop.cameraY,g,2,3-stunTimer);
			} else {
				cont.explosionAnim.drawAt(posX-GameLoop.cameraX,posY-GameLoop.cameraY,g,3,3-stunTimer);
			}
		}
		
		
		
	}
	
	/**
	 * Same rule as Animation.setSequence, applied to this enemy's own fields: the running sequence
	 * is not restarted while animLoops is nonzero, and -1 loops never runs out.
	 */
	private void setAnim(int seq, int loopMode, int loops)
	{
		if (seq == this.animSeq && (this.animLoops != 0)) return;
		this.animLoops = (short)loops;
		this.animLoopMode = (short)loopMode;
		this.animSeq = (short)seq;
		this.animFrame = 0;
		this.animTick = 0;
	}
	
	/**
	 * Mirrors Animation.advance but has no finished flag. Under loop mode 1 it holds the last
	 * frame once animLoops hits 0, which is what the death sequences set by takeHit rely on.
	 */
	private void advanceAnim()
	{
		if (animLoops == 0) return;
		if (anim.sequences[animSeq][animFrame][2] > animTick + 1) {
			animTick++;
		} else {
			animTick = 0;
			if ((anim.sequences[animSeq].length-1) > animFrame) {
				animFrame++;
				return;
			}
			animLoops--;
			
			if (animLoopMode == 2 || animLoops != 0) {
				animFrame = 0;
			}
		}
	}
	
	public final void update(GameLoop cont)
	{
		Enemy en;

		// The animation keeps advancing even while an alert or a stun freezes the rest of update.
		try {
			advanceAnim();
		} catch (Exception e) {
		}
		
		// Worked count: alertTimer 4 runs 4, 3, 2, 1, 0, and the fifth call clears alertState and
		// resets the timer to 4, so each alert freezes the enemy for 5 updates.
		if (alertState > 0) {
			if (alertTimer == 0) {
				alertTimer = 5;
				alertState = 0;
			}
			alertTimer--;
			return;
		}
		
		if (dead) {
			stunTimer--;
			// Kind 2 has no respawn; it leaves cont.enemies once stunTimer reaches -21, after the
			// fade.
			if (kind == 2 && stunTimer < -20) {
				cont.enemies.removeElement(this);
			}
			// Respawn at the home position after a while
			if (stunTimer < -150) {
				posX = homeX;
				posY = homeY;
				health = 3;
				mode = 0;
				cooldown = patrolTime;
				dead = false;
				stunTimer = 0;
				switch (kind) {
					case 0:
						setAnim(4,2,1);
						break;
					case 1:
						setAnim(2,2,1);
						break;
					case 2:
						setAnim(2,2,1);
						break;
				}
			}
			return;
		}
		
		
		// Sets hero.switchingWeapon when the enemy is within 16 px vertically and inside a box
		// that spans from 16 px left to 32 px right of the hero for facing 1, mirrored for any
		// other facing.
		if (cont.hero.facing == 1) {
			if (posY > cont.hero.posY - 16 && posY < cont.hero.posY + 16 && posX > cont.hero.posX - 16 && posX < cont.hero.posX + 32) {
				cont.hero.switchingWeapon = true;
			}
		} else {
			if (posY > cont.hero.posY - 16 && posY < cont.hero.posY + 16 && posX > cont.hero.posX - 32 && posX < cont.hero.posX + 16) {
				cont.hero.switchingWeapon = true;
			}
		}
		
		// A stun from takeHit freezes movement until stunTimer passes 0. stunned is cleared at 0
		// and the timer ends at -1.
		if (stunned) {
			if (stunTimer == 0) {
				stunned = false;
			}
			stunTimer--;
			return;
		}
		switch (mode) {
			case 0:
				// Passability test used for every step: the tile at the leading edge (posX + 8
				// going right, posX - 8 going left) must have a layer1 attribute below 1 and a
				// layer2 attribute other than 1, 15 or 35.
				if (GameLoop.layer1[(posX+8)/16][posY/16][3] < 1 && GameLoop.layer2[(posX+8)/16][posY/16][3] != 1 && GameLoop.layer2[(posX+8)/16][posY/16][3] != 15 && GameLoop.layer2[(posX+8)/16][posY/16][3] != 35) {
					// The sequence changes only near the screen; the step below happens either
					// way.
					if (posX > GameLoop.cameraX - 32 && posX < GameLoop.cameraX + GameLoop.screenWidth + 32 && posY > GameLoop.cameraY - 32 && posY < GameLoop.cameraY + GameLoop.screenHeight + 32) {
						switch (kind) {
							case 0:
								setAnim(0,2,1);
								break;
							case 1:
								setAnim(2,2,1);
								break;
							case 2:
								setAnim(2,2,1);
								break;
						}
					}
					posX += 4;
				}
				// Patrol timing: cooldown falls once per update, so with patrolTime 12 the enemy
				// walks 12 updates (48 px if nothing blocks it), then pauses in mode 100 behind a
				// 5-update alert.
				cooldown--;
				if (cooldown <= 0) {
					mode = 100;
					cooldown = 5;
					alertState = 4;
				}
				// Spotting needs the hero on exactly the same posY and less than 48 px ahead. It
				// overrides the pause set just above.
				if (cont.hero.posX > posX && cont.hero.posX < posX + 48 && cont.hero.posY == posY) {
					mode = 2;
					alertState = 2;
					return;
				}
				break;
			case 1:
				if (GameLoop.layer1[(posX-8)/16][posY/16][3] < 1 && GameLoop.layer2[(posX-8)/16][posY/16][3] != 1 && GameLoop.layer2[(posX-8)/16][posY/16][3] != 15 && GameLoop.layer2[(posX-8)/16][posY/16][3] != 35) {
					if (posX > GameLoop.cameraX - 32 && posX < GameLoop.cameraX + GameLoop.screenWidth + 32 && posY > GameLoop.cameraY - 32 && posY < GameLoop.cameraY + GameLoop.screenHeight + 32) {
						switch (kind) {
							case 0:
								setAnim(2,2,1);
								break;
							case 1:
								setAnim(3,2,1);
								break;
							case 2:
								setAnim(3,2,1);
								break;
						}
					}
					posX -= 4;
				}
				cooldown--;
				if (cooldown <= 0) {
					mode = 101;
					cooldown = 5;
					alertState = 4;
				}
				if (cont.hero.posX < posX && cont.hero.posX > posX - 48 && cont.hero.posY == posY) {
					mode = 3;
					alertState = 2;
					return;
				}
				break;
			case 2:
				// The chase ends when the hero is more than 80 px ahead, on another row or dying;
				// mode 4 then walks home.
				if (cont.hero.posX > posX + 80 || cont.hero.posY != posY || cont.hero.dying) {
					mode = 4;
					alertState = 1;
					return;
				}
				// Turning to mode 3 does not stop this update; the rest of the rightward branch
				// still runs.
				if (cont.hero.posX < posX - 16) mode = 3;
				// nextInt can return a negative value, so % 5 == 1 holds on about one call in ten.
				if (cont.random.nextInt() % 5 == 1) {
					switch (kind) {
						case 0:
							setAnim(1,2,1);
							break;
						case 1:
							setAnim(6,2,1);
							break;
						case 2:
							setAnim(4,2,1);
							break;
					}
					cont.enemyShots.addElement(new Trap(posX,posY,4,16,0));
					return;
				}
				// At close range the enemy stands still and adds a shot on every third frameCount
				// instead of walking.
				if (posX > cont.hero.posX - 24 && posX < cont.hero.posX + 16) {
					switch (kind) {
						case 0:
							setAnim(1,2,1);
							break;
						case 1:
							setAnim(6,2,1);
							break;
						case 2:
							setAnim(4,2,1);
							break;
					}
					if (GameLoop.frameCount % 3 == 0) {
						cont.enemyShots.addElement(new Trap(posX,posY,4,8,0));
					}
					return;
				}
				// Off screen, the chase does not move the enemy.
				if (posX > GameLoop.cameraX - 32 && posX < GameLoop.cameraX + GameLoop.screenWidth + 32 && posY > GameLoop.cameraY - 32 && posY < GameLoop.cameraY + GameLoop.screenHeight + 32) {
					switch (kind) {
						case 0:
							setAnim(4,2,-1);
							break;
						case 1:
							setAnim(2,2,1);
							
							// Kind 1 adds a kind-2 enemy 16 px behind it on every tenth frameCount
							// while on screen, and that enemy starts directly in chase mode 2.
							if (GameLoop.frameCount % 10 == 0) {
								en = new Enemy(posX-16, posY, 2, 0);
								en.mode = 2;
								cont.enemies.addElement(en);
							}
							
							break;
						case 2:
							setAnim(2,2,1);
							break;
					}
					if (GameLoop.layer1[(posX+8)/16][posY/16][3] < 1 && GameLoop.layer2[(posX+8)/16][posY/16][3] != 1 && GameLoop.layer2[(posX+8)/16][posY/16][3] != 15 && GameLoop.layer2[(posX+8)/16][posY/16][3] != 35) {
						posX += 4;
					}
				}
				break;
			case 3:
				if (cont.hero.posX < posX - 80 || cont.hero.posY != posY || cont.hero.dying) {
					mode = 4;
					alertState = 1;
					return;
				}
				if (cont.hero.posX > posX + 16) mode = 2;
				if (cont.random.nextInt() % 5 == 1) {
					switch (kind) {
						case 0:
							setAnim(3,2,1);
							break;
						case 1:
							setAnim(7,2,1);
							break;
						case 2:
							setAnim(5,2,1);
							break;
					}
					cont.enemyShots.addElement(new Trap(posX,posY,4,-16,0));
					return;
				}
				// Close range here spans 16 px on either side of the hero, while mode 2 reaches 24
				// px to the hero's left.
				if (posX > cont.hero.posX - 16 && posX < cont.hero.posX + 16) {
					switch (kind) {
						case 0:
							setAnim(3,2,1);
							break;
						case 1:
							setAnim(7,2,1);
							break;
						case 2:
							setAnim(5,2,1);
							break;
					}
					if (GameLoop.frameCount % 3 == 0) {
						cont.enemyShots.addElement(new Trap(posX,posY,4,-8,0));
					}
					return;
				}
				if (posX > GameLoop.cameraX - 32 && posX < GameLoop.cameraX + GameLoop.screenWidth + 32 && posY > GameLoop.cameraY - 32 && posY < GameLoop.cameraY + GameLoop.screenHeight + 32) {
					switch (kind) {
						case 0:
							setAnim(5,2,1);
							break;
						case 1:
							setAnim(3,2,1);
							
							if (GameLoop.frameCount % 10 == 0) {
								en = new Enemy(posX+16, posY, 2, 0);
								en.mode = 3;
								cont.enemies.addElement(en);
							}
							
							break;
						case 2:
							setAnim(3,2,1);
							break;
					}
					if (GameLoop.layer1[(posX-8)/16][posY/16][3] < 1 && GameLoop.layer2[(posX-8)/16][posY/16][3] != 1 && GameLoop.layer2[(posX-8)/16][posY/16][3] != 15 && GameLoop.layer2[(posX-8)/16][posY/16][3] != 35) {
						posX -= 4;
					}
					break;
				}
				break;
			case 4:
				// While posX differs from homeX, the enemy steps 4 px toward home.
				if (posX < homeX) {
					if (posX > GameLoop.cameraX - 32 && posX < GameLoop.cameraX + GameLoop.screenWidth + 32 && posY > GameLoop.cameraY - 32 && posY < GameLoop.cameraY + GameLoop.screenHeight + 32) {
						switch (kind) {
							case 0:
								setAnim(4,2,1);
								break;
							case 1:
								setAnim(2,2,1);
								break;
							case 2:
								setAnim(2,2,1);
								break;
						}
					} else {
						// Leaving the screen ends the return at once. Kind 2 is removed; the
						// others jump home with cooldown 0, which makes their next mode-0 update
						// start the mode 100 pause.
						if (kind == 2) {
							cont.enemies.removeElement(this);
						} else {
							posX = homeX;
							posY = homeY;
							mode = 0;
							cooldown = 0;
						}
					}
					if (GameLoop.layer1[(posX+8)/16][posY/16][3] < 1 && GameLoop.layer2[(posX+8)/16][posY/16][3] != 1 && GameLoop.layer2[(posX+8)/16][posY/16][3] != 15 && GameLoop.layer2[(posX+8)/16][posY/16][3] != 35) {
						posX += 4;
					}
					break;
				} else if (posX > homeX) {
					if (posX > GameLoop.cameraX - 32 && posX < GameLoop.cameraX + GameLoop.screenWidth + 32 && posY > GameLoop.cameraY - 32 && posY < GameLoop.cameraY + GameLoop.screenHeight + 32) {
						switch (kind) {
							case 0:
								setAnim(5,2,1);
								break;
							case 1:
								setAnim(3,2,1);
								break;
							case 2:
								setAnim(3,2,1);
								break;
						}
					} else {
						if (kind == 2) {
							cont.enemies.removeElement(this);
						} else {
							posX = homeX;
							posY = homeY;
							mode = 0;
							cooldown = 0;
						}
					}
					if (GameLoop.layer1[(posX-8)/16][posY/16][3] < 1 && GameLoop.layer2[(posX-8)/16][posY/16][3] != 1 && GameLoop.layer2[(posX-8)/16][posY/16][3] != 15 && GameLoop.layer2[(posX-8)/16][posY/16][3] != 35) {
						posX -= 4;
					}
					break;
				} else {
					// Exactly at home, the patrol restarts with a full cooldown.
					cooldown = patrolTime;
					mode = 0;
					if (kind == 2) {
						cont.enemies.removeElement(this);
					}
				}
				break;
			case 100:
				if (posX > GameLoop.cameraX - 32 && posX < GameLoop.cameraX + GameLoop.screenWidth + 32 && posY > GameLoop.cameraY - 32 && posY < GameLoop.cameraY + GameLoop.screenHeight + 32) {
					// The pause counts down only near the screen, so an enemy off screen waits in
					// mode 100.
					cooldown--;
					setAnim(4,2,1);
					if (cooldown == 0) {
						cooldown = patrolTime;
						mode = 1;
					}
				}
				// Spotting from a pause sets mode 2 without an alert icon.
				if (cont.hero.posX > posX && cont.hero.posX < posX + 48 && cont.hero.posY == posY) {
					mode = 2;
					return;
				}
				break;
			case 101:
				if (posX > GameLoop.cameraX - 32 && posX < GameLoop.cameraX + GameLoop.screenWidth + 32 && posY > GameLoop.cameraY - 32 && posY < GameLoop.cameraY + GameLoop.screenHeight + 32) {
					cooldown--;
					setAnim(5,2,1);
					if (cooldown == 0) {
						cooldown = patrolTime;
						mode = 0;
					}
				}
				if (cont.hero.posX < posX && cont.hero.posX > posX - 48 && cont.hero.posY == posY) {
					mode = 3;
					return;
				}
				break;
		}
	}
	
	/**
	 * d is halved toward zero and tried as a shift: the tile at posX + d/2 + 16 must be passable
	 * and inside the map bounds, or else posX is restored. Example: d 8 probes posX + 20 and ends
	 * at posX + 4.
	 */
	public final void takeHit(int weapon, int d)
	{
		stunned = true;
		stunTimer = 3;
		knockback = (short)d;
		posX += d/2 + 16;
		if (posX > 16 && posX < (GameLoop.mapCols - 2) * GameLoop.tileWidth + 8 && GameLoop.layer1[posX/16][posY/16][3] < 1 && GameLoop.layer2[posX/16][posY/16][3] != 1 && GameLoop.layer2[posX/16][posY/16][3] != 15 && GameLoop.layer2[posX/16][posY/16][3] != 35) {
			posX -= 16;
		} else {
			posX -= d/2 + 16;
		}
		// Weapons 0 and 3 take 3 health, which kills from the full 3; any other weapon takes 1.
		if (weapon == 0 || weapon == 3) {
			health -= 3;
		} else {
			health--;
		}
		if (health <= 0) {
			dead = true;
			// mode % 2 is 1 for modes 1, 3 and 101 and 0 for modes 0, 2, 4 and 100, which picks
			// the second or the first death sequence.
			switch (kind) {
				case 0:
					setAnim(6+(mode%2),1,1);
					break;
				case 1:
					setAnim(19+(mode%2),1,1);
					break;
				case 2:
					setAnim(17+(mode%2),1,1);
					break;
			}
		}
	}

}
