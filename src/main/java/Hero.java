/*
 * Holds the player's pixel position on the 16 px tile grid plus combat, ammo and animation state,
 * and advances it once a tick from key input and tile ids at index 3 of GameLoop.layer1 and
 * layer2. update handles, in order, a queued shot, timers, death, drops, jumps, falls, climbing
 * and diagonals, walking, firing and planting. takeHit takes damage and draw maps the position to
 * the screen. The static sprite must be loaded by loadSprite before any Hero is built, because the
 * constructor sets its sequence.
 */
import javax.microedition.lcdui.Graphics;

public final class Hero {
    /**
     * Pixel coordinates; dividing by 16 gives the tile column and row used in every map lookup.
     */
    public short posX, posY;
    public boolean dying;
    public boolean shooting = false;
    /**
     * Horizontal speed of new shots, 16 facing right or -16 facing left. It is kept between ticks,
     * so the queued second weapon-2 shot moves the same way as the first.
     */
    int shotSpeed = 16;
    /**
     * Shared by every Hero. Sequences are a base plus weapon, e.g. 8+weapon when walking right and
     * 12+weapon when walking left.
     */
    public static Animation sprite;
    /**
     * Movement permissions that update resets to true at its end, so a false value set elsewhere
     * affects only the next update.
     */
    public boolean canMoveLeft = true;
    public boolean canMoveRight = true;
    public boolean canClimb = true;
    public boolean canDrop = true;
    public boolean blocked;
    public boolean jumping;
    public boolean hurt;
    public int hurtFrame;
    public int hp;
    public int weapon = 0;
    public int ammoTwo = 0;
    public int ammoThree = 0;
    public int ammoOne = 0;
    public int cooldown = 0;
    /**
     * 0 after walking left, 1 after walking right.
     */
    public int facing;
    public int lastInput;
    public boolean switchingWeapon;
    public int hurtDir;
    public boolean dropping;
    public int dropTimer;
    public int bombProgress;
    public boolean plantingBomb;
    public int lives;
    public int deathTimer;

    /**
     * Starts at (48, 48) facing right with 10 hp and one life.
     */
    public Hero() {
        sprite.setSequence(weapon, 2, 1);
        facing = 1;
        posX = 48;
        posY = 48;
        hp = 10;
        lives = 1;
    }

    public static void loadSprite() {
        sprite = ImageBank.loadSprite("/zhujiao.sfb");
    }

    public final void draw(Graphics g, GameLoop view) {
        int screenX;
        // Clamps like a scrolling view: near the left or top edge the hero is drawn at posX-16,
        // near the far edge at an offset from the map end, otherwise at mid-screen. With a 128 px
        // screen and posX 40, 40 < 80, so screenX is 24.
        if (posX < (GameLoop.screenWidth / 2) + 16) {
            screenX = posX - 16;
        } else if (posX > (GameLoop.mapCols - 1) * GameLoop.tileWidth - (GameLoop.screenWidth / 2)) {
            screenX = GameLoop.screenWidth - (GameLoop.mapCols - 1) * GameLoop.tileWidth + posX;
        } else {
            screenX = GameLoop.screenWidth / 2;
        }
        int screenY;
        if (posY < (GameLoop.screenHeight / 2) + 16) {
            screenY = posY - 16;
        } else if (posY > (GameLoop.mapRows - 1) * GameLoop.tileHeight - (GameLoop.screenHeight / 2)) {
            screenY = GameLoop.screenHeight - (GameLoop.mapRows - 1) * GameLoop.tileHeight + posY;
        } else {
            screenY = GameLoop.screenHeight / 2;
        }
        sprite.draw(screenX + 4, screenY + 12, g);
        // Resets the clip to the whole screen so the hurt overlay is not cut by a clip left set
        // before it.
        g.setClip(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
        if (hurt) {
            if (hurtDir > 0) {
                // The overlay row depends on hit direction; 3-hurtFrame plays frames 0 to 3
                // while hurtFrame counts down.
                view.explosionAnim.drawAt(posX - GameLoop.cameraX, posY - GameLoop.cameraY, g, 2, 3 - hurtFrame);
            } else {
                view.explosionAnim.drawAt(posX - GameLoop.cameraX, posY - GameLoop.cameraY, g, 3, 3 - hurtFrame);
            }
        }
    }

    public final void takeHit(int dir) {
        // Ignored while dying, so hits during the death countdown neither knock back nor cost hp.
        if (dying) return;
        hurt = true;
        hurtFrame = 3;
        hurtDir = dir;
        // Knockback is dir/4 px, e.g. 4 px for dir 16. It applies only away from the map's side
        // edges, when the own tile is not id 1 and neither neighbouring column holds id 15 or 45.
        if (posX > 32 && posX < (GameLoop.mapCols - 2) * GameLoop.tileWidth) {
            if (GameLoop.layer2[posX / 16][posY / 16][3] != 1 &&
                    GameLoop.layer2[(posX - 16) / 16][posY / 16][3] != 15 &&
                    GameLoop.layer2[(posX - 16) / 16][posY / 16][3] != 45 &&
                    GameLoop.layer2[(posX + 16) / 16][posY / 16][3] != 15 &&
                    GameLoop.layer2[(posX + 16) / 16][posY / 16][3] != 45) {
                posX = (short) (posX + dir / 4);
            }
        }
        // Every hit costs 1 hp, even a blocked one; reaching 0 starts a 7-tick death.
        hp = hp - 1;
        if (hp <= 0) {
            dying = true;
            lives = lives - 1;
            deathTimer = 7;
        }
    }

    public final void update(GameLoop view) {
        // Holds the planting state from the previous tick, used below to restore the standing pose
        // once it ends.
        boolean wasPlanting = false;
        if (plantingBomb) wasPlanting = true;
        // A shot queued by weapon 2 last tick is fired now, giving that weapon two shots per
        // press.
        if (shooting) {
            shooting = false;
            view.heroShots.addElement(new Trap(posX, posY, 2, shotSpeed, 0));
        }
        plantingBomb = false;
        // cooldown falls every tick and firing needs it below 0, so after cooldown 4 the next shot
        // comes on the fifth update.
        cooldown = cooldown - 1;
        if (hurt) {
            // hurtFrame runs 3, 2, 1, 0 and ends at -1 with hurt cleared.
            if (hurtFrame == 0) hurt = false;
            hurtFrame = hurtFrame - 1;
        }
        // While dying nothing else runs. At timer 6 (the first tick) the death pose is set. After
        // seven ticks the mission fails if no lives remain; otherwise the hero respawns in place
        // with 10 hp.
        if (dying) {
            deathTimer = deathTimer - 1;
            if (deathTimer == 6) {
                if (facing == 0) {
                    sprite.setSequence(58, 1, 1);
                } else {
                    sprite.setSequence(57, 1, 1);
                }
            }
            if (deathTimer <= 0) {
                if (lives <= 0) {
                    view.missionFailed = true;
                } else {
                    dying = false;
                    hp = 10;
                    if (facing == 0) {
                        sprite.setSequence(4 + weapon, 2, 1);
                    } else {
                        sprite.setSequence(weapon, 2, 1);
                    }
                }
            }
            return;
        }
        // Movement reads held and firing reads pressed; both feed lastInput.
        int held = InputCanvas.peekKeys();
        int pressed = InputCanvas.takeKeys();
        // Sequences 8 to 15 are the walking poses set below. After a tick with no keys and none
        // now, the idle pose for the facing returns.
        if (sprite.seq >= 8 && sprite.seq < 16 && pressed == 0 && lastInput == 0) {
            if (facing == 0) {
                sprite.setSequence(4 + weapon, 2, 1);
            } else {
                sprite.setSequence(weapon, 2, 1);
            }
        }
        lastInput = held | pressed;
        if (dropping) {
            // Dropping descends 8 px per tick for 4 ticks, 32 px in all, and ignores input
            // meanwhile.
            posY = (short) (posY + 8);
            dropTimer = dropTimer + 1;
            if (dropTimer == 4) {
                dropping = false;
                dropTimer = 0;
            }
            return;
        }
        int i;
        if (jumping) {
            // A jump rises 8 px a tick while the tile above is empty in both layers and the hero
            // is below the first row. Otherwise it ends, and the fall below can start in the same
            // tick.
            if (canClimb && posY > GameLoop.tileHeight && GameLoop.layer1[posX / 16][(posY - 16) / 16][3] < 1 && GameLoop.layer2[posX / 16][(posY - 16) / 16][3] < 1) {
                posY = (short) (posY - 8);
            } else {
                jumping = false;
            }
        }
        if (!blocked && !jumping) {
            // fall by up to three half-steps, stopping once something is underfoot
            for (i = 0; i < 3; i = i + 1) {
                // Grounded or blocked cases skip every step. In layer 2, tile id 25 does not count
                // as ground. Each step moves 4 px, up to 12 px a tick, and landing sets 28+weapon
                // or 40+weapon and stops.
                if (!canDrop || posY >= (GameLoop.mapRows - 2) * GameLoop.tileHeight + 8 ||
                        GameLoop.layer1[posX / 16][(posY + 8) / 16][3] >= 1 ||
                        (GameLoop.layer2[posX / 16][(posY + 8) / 16][3] >= 1 && GameLoop.layer2[posX / 16][(posY + 8) / 16][3] != 25) ||
                        (GameLoop.layer2[posX / 16][posY / 16][3] >= 1 && GameLoop.layer2[posX / 16][posY / 16][3] != 25)) {
                    continue;
                }
                posY = (short) (posY + 4);
                if (GameLoop.layer1[posX / 16][(posY + 8) / 16][3] >= 1 || (GameLoop.layer2[posX / 16][(posY + 8) / 16][3] >= 1 && GameLoop.layer2[posX / 16][(posY + 8) / 16][3] != 25) ||
                        (GameLoop.layer2[posX / 16][posY / 16][3] >= 1 && GameLoop.layer2[posX / 16][posY / 16][3] != 25)) {
                    if (facing != 0) {
                        sprite.setSequence(28 + weapon, 2, 1);
                    } else {
                        sprite.setSequence(40 + weapon, 2, 1);
                    }
                    break;
                }
            }
            boolean action = false;
            // Upward branch (key bit 1 or 1024): climb tile id 5, or take tile ids 18 and 19 as
            // diagonals.
            if ((held & 1) != 0 || (held & 1024) != 0) {
                action = false;
                if (posY > GameLoop.tileHeight) {
                    if (canClimb) {
                        // On tile id 5 the hero climbs 8 px; if that leaves the tile, the landing
                        // pose is set.
                        if (GameLoop.layer2[posX / 16][posY / 16][3] == 5) {
                            posY = (short) (posY - 8);
                            sprite.setSequence(49, 2, 1);
                            action = true;
                            if (GameLoop.layer2[posX / 16][posY / 16][3] != 5) {
                                if (facing != 0) {
                                    sprite.setSequence(28 + weapon, 2, 1);
                                } else {
                                    sprite.setSequence(40 + weapon, 2, 1);
                                }
                            }
                        }
                    }
                    // Tile id 18 to the left is climbed up-left by 8 px on each axis. When the x
                    // and y offsets within the tile match, one is first shifted 8 px, so (48, 64)
                    // becomes (40, 64) and then (32, 56). Near misses shift x 8 px: left when the
                    // tile is a full tile away, right when it is the own tile.
                    if (GameLoop.layer2[(posX - 8) / 16][posY / 16][3] == 18) {
                        if (posX % 16 == posY % 16) {
                            if (posX % 16 == 0) {
                                posX = (short) (posX - 8);
                            } else {
                                posY = (short) (posY - 8);
                            }
                        }
                        posY = (short) (posY - 8);
                        posX = (short) (posX - 8);
                        sprite.setSequence(12 + weapon, 2, 1);
                        action = true;
                        facing = 0;
                    } else if (GameLoop.layer2[(posX - 16) / 16][posY / 16][3] == 18) {
                        posX = (short) (posX - 8);
                    } else if (GameLoop.layer2[posX / 16][posY / 16][3] == 18) {
                        posX = (short) (posX + 8);
                    }
                    // Tile id 19 is the mirror case going up-right, with the test on posX % 16
                    // inverted.
                    if (GameLoop.layer2[(posX + 8) / 16][posY / 16][3] == 19) {
                        if (posX % 16 == posY % 16) {
                            if (posX % 16 != 0) {
                                posX = (short) (posX + 8);
                            } else {
                                posY = (short) (posY - 8);
                            }
                        }
                        posY = (short) (posY - 8);
                        posX = (short) (posX + 8);
                        sprite.setSequence(8 + weapon, 2, 1);
                        action = true;
                        facing = 1;
                    } else if (GameLoop.layer2[(posX + 16) / 16][posY / 16][3] == 19) {
                        posX = (short) (posX + 8);
                    } else if (GameLoop.layer2[posX / 16][posY / 16][3] == 19) {
                        posX = (short) (posX - 8);
                    }
                }
                // With no climb or diagonal move, the idle pose is shown.
                if (!action) {
                    if (facing == 0) {
                        sprite.setSequence(4 + weapon, 2, 1);
                    } else {
                        sprite.setSequence(weapon, 2, 1);
                    }
                }
            }
            action = false;
            // Downward branch (key bit 4 or 65536), allowed only above the last two rows.
            if ((held & 4) != 0 || (held & 65536) != 0) {
                if (posY < (GameLoop.mapRows - 2) * GameLoop.tileHeight + 8) {
                    // Descends tile id 5 by 8 px a tick when canDrop allows.
                    if (canDrop && GameLoop.layer2[posX / 16][(posY + 8) / 16][3] == 5) {
                        posY = (short) (posY + 8);
                        sprite.setSequence(49, 2, 1);
                        action = true;
                    }
                    if (GameLoop.layer2[posX / 16][(posY + 8) / 16][3] == 17) {
                        // Tile id 17 below starts a drop unless the hero is within 4 rows of the
                        // bottom. There it ends the level only once bombsPlaced equals
                        // targetCount; otherwise it shows the hint.
                        if (posY / 16 < GameLoop.mapRows - 4) {
                            dropping = true;
                            posY = (short) (posY + 8);
                        } else if (view.targetCount == view.bombsPlaced) {
                            view.levelComplete = true;
                        } else {
                            view.hintVisible = true;
                        }
                    }
                    // Holding down on tile id 25 marks the hero as planting for this tick
                    // only.
                    if (GameLoop.layer2[posX / 16][posY / 16][3] == 25) {
                        plantingBomb = true;
                        sprite.setSequence(48, 2, 1);
                        action = true;
                    }
                    // Tile id 18 below is descended down-right 8 px on each axis after the same
                    // alignment as going up. A tile 18 half a tile to either side shifts x 8 px
                    // toward it.
                    int below = GameLoop.layer2[posX / 16][(posY + 8) / 16][3];
                    if (below == 18) {
                        if (posX % 16 == posY % 16) {
                            if (posX % 16 == 0) {
                                posX = (short) (posX + 8);
                            } else {
                                posY = (short) (posY + 8);
                            }
                        }
                        posY = (short) (posY + 8);
                        posX = (short) (posX + 8);
                        sprite.setSequence(8 + weapon, 2, 1);
                        action = true;
                        facing = 1;
                    } else if (GameLoop.layer2[(posX + 8) / 16][(posY + 8) / 16][3] == 18) {
                        posX = (short) (posX + 8);
                    } else if (GameLoop.layer2[(posX - 8) / 16][(posY + 8) / 16][3] == 18) {
                        posX = (short) (posX - 8);
                    }
                    // Tile id 19 below is descended down-left; here alignment runs when the
                    // offsets differ.
                    if (GameLoop.layer2[posX / 16][(posY + 8) / 16][3] == 19) {
                        if (posX % 16 != posY % 16) {
                            if (posX % 16 == 0) {
                                posX = (short) (posX + 8);
                            } else {
                                posY = (short) (posY - 8);
                            }
                        }
                        posY = (short) (posY + 8);
                        posX = (short) (posX - 8);
                        sprite.setSequence(12 + weapon, 2, 1);
                        action = true;
                        facing = 0;
                    } else if (GameLoop.layer2[(posX - 8) / 16][(posY + 8) / 16][3] == 19) {
                        posX = (short) (posX - 8);
                    } else if (GameLoop.layer2[(posX + 8) / 16][(posY + 8) / 16][3] == 19) {
                        posX = (short) (posX + 8);
                    }
                }
                if (!action) {
                    if (facing == 0) {
                        sprite.setSequence(4 + weapon, 2, 1);
                    } else {
                        sprite.setSequence(weapon, 2, 1);
                    }
                }
            }
        }
        // Left walk (key bit 2 or 4096) needs posX above tileWidth+8 and empty layer-1 tiles 8 px
        // left at body and head. The own layer-1 tile must be empty unless tile id 5 is below, and
        // layer-2 ids 1, 15 and 35 block. Speed follows the layer-2 tile underfoot: 4 px for id
        // 14, 16 px for id 6, else 8. Facing and pose change even when blocked.
        if (((held & 2) != 0 || (held & 4096) != 0) && posX > GameLoop.tileWidth + 8) {
            if (canMoveLeft &&
                    GameLoop.layer1[(posX - 8) / 16][posY / 16][3] < 1 &&
                    GameLoop.layer1[(posX - 8) / 16][(posY - 8) / 16][3] < 1 &&
                    (GameLoop.layer1[posX / 16][posY / 16][3] < 1 || GameLoop.layer2[posX / 16][(posY + 8) / 16][3] == 5) &&
                    GameLoop.layer2[(posX - 8) / 16][posY / 16][3] != 1 &&
                    GameLoop.layer2[(posX - 8) / 16][posY / 16][3] != 15 &&
                    GameLoop.layer2[(posX - 8) / 16][posY / 16][3] != 35) {
                if (GameLoop.layer2[posX / 16][(posY + 16) / 16][3] == 14) {
                    posX = (short) (posX - 4);
                } else {
                    int floor = GameLoop.layer2[posX / 16][(posY + 16) / 16][3];
                    if (floor == 6) {
                        posX = (short) (posX - 16);
                    } else {
                        posX = (short) (posX - 8);
                    }
                }
            }
            sprite.setSequence(12 + weapon, 2, 1);
            facing = 0;
        }
        // Right walk mirrors it, but the layer-2 block test looks a full tile right and the tile
        // id 5 exception looks a full tile down.
        if (((held & 8) != 0 || (held & 16384) != 0) && posX < (GameLoop.mapCols - 2) * GameLoop.tileWidth) {
            if (canMoveRight &&
                    GameLoop.layer1[(posX + 8) / 16][posY / 16][3] < 1 &&
                    GameLoop.layer1[(posX + 8) / 16][(posY - 8) / 16][3] < 1 &&
                    (GameLoop.layer1[posX / 16][posY / 16][3] < 1 || GameLoop.layer2[posX / 16][(posY + 16) / 16][3] == 5) &&
                    GameLoop.layer2[(posX + 16) / 16][posY / 16][3] != 1 &&
                    GameLoop.layer2[(posX + 16) / 16][posY / 16][3] != 15 &&
                    GameLoop.layer2[(posX + 16) / 16][posY / 16][3] != 35) {
                if (GameLoop.layer2[posX / 16][(posY + 16) / 16][3] == 14) {
                    posX = (short) (posX + 4);
                } else {
                    int floor = GameLoop.layer2[posX / 16][(posY + 16) / 16][3];
                    if (floor == 6) {
                        posX = (short) (posX + 16);
                    } else {
                        posX = (short) (posX + 8);
                    }
                }
            }
            sprite.setSequence(8 + weapon, 2, 1);
            facing = 1;
        }
        int savedWeapon;
        // Firing uses pressed (bit 16 or 8192) and the cooldown. With switchingWeapon set, the
        // shot uses weapon 0 and spends no ammo, and the chosen weapon is restored afterwards.
        if ((pressed & 16) != 0 || (pressed & 8192) != 0) {
            savedWeapon = 0;
            if (cooldown < 0) {
                shotSpeed = 16;
                if (switchingWeapon) {
                    savedWeapon = weapon;
                    weapon = 0;
                }
                if (facing == 0) {
                    sprite.setSequence(20 + weapon, 2, 1);
                    shotSpeed = -16;
                } else {
                    sprite.setSequence(16 + weapon, 2, 1);
                }
                // Each weapon fires a Trap of its own kind. When its ammo drops below 0, the
                // weapon falls to the next lower one whose ammo is not below 0. From a pickup's
                // 15, the 16th shot takes ammoOne to -1 and returns to weapon 0.
                switch (weapon) {
                    case 0:
                        view.heroShots.addElement(new Trap(posX, posY, 0, shotSpeed, 0));
                        cooldown = 4;
                        break;
                    case 1:
                        view.heroShots.addElement(new Trap(posX, posY, 1, shotSpeed, 0));
                        cooldown = 5;
                        ammoOne = ammoOne - 1;
                        if (ammoOne < 0) weapon = 0;
                        break;
                    case 2:
                        view.heroShots.addElement(new Trap(posX, posY, 2, shotSpeed, 0));
                        // Queues the second weapon-2 shot for the next update.
                        shooting = true;
                        cooldown = 4;
                        ammoTwo = ammoTwo - 1;
                        if (ammoTwo < 0) {
                            weapon = 1;
                            if (ammoOne < 0) weapon = 0;
                        }
                        break;
                    case 3:
                        view.heroShots.addElement(new Trap(posX, posY, 3, shotSpeed, 0));
                        cooldown = 4;
                        ammoThree = ammoThree - 1;
                        if (ammoThree < 0) {
                            weapon = 2;
                            if (ammoTwo < 0) {
                                weapon = 1;
                                if (ammoOne < 0) weapon = 0;
                            }
                        }
                        break;
                }
                if (switchingWeapon) weapon = savedWeapon;
            }
        }
        // bombProgress counts consecutive ticks spent planting.
        if (plantingBomb) {
            bombProgress = bombProgress + 1;
        } else {
            bombProgress = 0;
            if (wasPlanting) {
                if (facing == 0) {
                    sprite.setSequence(4 + weapon, 2, 1);
                } else {
                    sprite.setSequence(weapon, 2, 1);
                }
            }
        }
        // On the 41st tick a type-100 Effect is placed, bombsPlaced rises, and the layer-2 tile
        // under the hero is cleared, which ends the planting.
        if (bombProgress > 40) {
            plantingBomb = false;
            bombProgress = 0;
            view.effects.addElement(new Effect(100, posX, posY));
            view.bombsPlaced = view.bombsPlaced + 1;
            GameLoop.layer2[posX / 16][posY / 16][3] = 0;
            if (facing == 0) {
                sprite.setSequence(4 + weapon, 2, 1);
            } else {
                sprite.setSequence(weapon, 2, 1);
            }
        }
        canMoveLeft = true;
        canMoveRight = true;
        canClimb = true;
        canDrop = true;
        switchingWeapon = false;
    }
}
