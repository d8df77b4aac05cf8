/*
 * Moves, draws and resolves hits for one shot. Kind 4 flies freely and is checked against the hero
 * and gl.heroShots, while every other kind snaps to 16-pixel columns and is checked against enemy
 * shots, enemies and the tile types in GameLoop.layer2. update only sets dead and never removes
 * the shot itself. The static stack fields and fallTimer are shared by every Trap, so hits from
 * any shot count toward the same falling-block column.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class Trap
{
  /**
   * Pixel position in map coordinates; update divides it by 16 to index layer2 columns and rows.
   */
  public short posX, posY;
  
  public boolean dead;
  
  public int velY;
  
  public int velX;
  
  public int age = 0;
  
  public int kind;
  
  /**
   * Shared by every Trap: the cell of the falling-block column being tracked, how many shifts it
   * started with and how many remain.
   */
  public static int stackTotal, stackLeft,  stackStartX, stackStartY;
  
  /**
   * Each hit takes 1, or 3 for kind 3, and the column shifts once this drops below zero, so from 3
   * an ordinary shot needs four hits and kind 3 needs two (3-3=0, then -3).
   */
  public static int fallTimer = 3;
    
  // ---------------------------------------------------------------------------
  
  public Trap(int x, int y, int t, int vx, int vy)
  {
    posX = (short)x;
    posY = (short)y;
    kind = (short)t;
    velX = (short)vx;
    velY = (short)vy;
    dead = false;
    return;
  }  
  
  // ---------------------------------------------------------------------------
  
  public final void draw(Graphics g, GameLoop gl)
  {
    // is in view?
    if (posX > GameLoop.cameraX - 32 && posY > GameLoop.cameraY - 48 && posX < GameLoop.cameraX + GameLoop.screenWidth && posY < GameLoop.cameraY + GameLoop.screenHeight) {
      // Each kind clips to a few pixels and draws the whole sprite sheet shifted so that only one
      // sprite region falls inside the clip.
      switch(kind) {
        case 1: case 4:
          // Clip origin (posX, posY-9) against sheet offset (96, 86) shows the 4x5 sheet region at
          // (96, 86); kind 2 shows it 2 px lower.
          g.setClip(posX - GameLoop.cameraX, posY - GameLoop.cameraY - 9, 4, 5);
          g.drawImage(gl.spriteSheet, posX - GameLoop.cameraX - 96, posY - GameLoop.cameraY - 9 - 86, Graphics.TOP | Graphics.LEFT);        
          break;          
        case 2:            
          g.setClip(posX - GameLoop.cameraX, posY - GameLoop.cameraY - 7, 4, 5);
          g.drawImage(gl.spriteSheet, posX - GameLoop.cameraX - 96, posY - GameLoop.cameraY - 7 - 86, Graphics.TOP | Graphics.LEFT);        
          break;
        case 3:
          g.setClip(posX - GameLoop.cameraX, posY - GameLoop.cameraY - 9, 14, 4);
          // Kind 3 alternates two 14x4 frames, at sheet x 94 and 108, on even and odd frameCount.
          if (velX > 0)
          {
           if (GameLoop.frameCount%2 == 0) g.drawImage(gl.spriteSheet, posX - GameLoop.cameraX - 94, posY - GameLoop.cameraY - 9 - 77, Graphics.TOP | Graphics.LEFT);
           else g.drawImage(gl.spriteSheet, posX - GameLoop.cameraX - 108, posY - GameLoop.cameraY - 9 - 77, Graphics.TOP | Graphics.LEFT);
          }
          else
          {
            // Leftward kind 3 draws the sheet mirrored through DirectGraphics, with its own
            // offsets for the two frames.
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            if (GameLoop.frameCount%2 == 0) dg.drawImage(gl.spriteSheet, posX - GameLoop.cameraX - 20, posY - GameLoop.cameraY - 9 - 77, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            else dg.drawImage(gl.spriteSheet, posX - GameLoop.cameraX - 6, posY - GameLoop.cameraY - 9 - 77, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
          }       
          break;
      }
    }
    return;
  }
  
  // ---------------------------------------------------------------------------
  
  public final void update(GameLoop gl)
  {  
    // Kind 4 returns from this block, so it never ages, snaps or touches enemies and special
    // tiles.
    if (kind == 4)
    {
      posX += velX;
      posY += velY;
      if (posX < 24 || posY < 24 || posX > GameLoop.mapCols*GameLoop.tileWidth-24 || posY > GameLoop.mapRows*GameLoop.tileHeight-24) {
        dead = true;
      }
      // Field 3 of a layer2 cell holds its type; both paths treat 1 as solid.
      if (GameLoop.layer2[posX/16][posY/16][3] == 1) dead = true;
      // The hero is hit when its position lies in [posX-16, posX+16) and [posY, posY+32) and it is
      // not already dying.
      if (gl.hero.posX >= posX - 16 && gl.hero.posX < posX + 16 && gl.hero.posY >= posY && gl.hero.posY < posY + 32 && !gl.hero.dying)
      {
        dead = true;
        gl.hero.takeHit(velX);
      }
      // A hero shot cancels this one only on exactly the same posY within 32 px horizontally; the
      // other shot is left unchanged here.
      for (int i = 0; i < gl.heroShots.size(); i++) {
        short ex = ((Trap)gl.heroShots.elementAt(i)).posX;
        short ey = ((Trap)gl.heroShots.elementAt(i)).posY;
        if (ex > posX - 32 && ex < posX + 32 && ey == posY) {
          dead = true;
        }          
      }
      return;
    }
    
    age++;
    // Kind 0 dies on its second update, though the rest of that update still runs.
    if (kind == 0 && age == 2) dead = true;
      
    // Moving left subtracts the remainder in one step (36 to 32); moving right adds it, which only
    // aligns when it is 8, so 36 goes to 40, then 48.
    if ((posX%16) != 0)
    {
      if (velX > 0) posX += posX%16; else posX -= posX%16;
    }
    else
    {
      posX += velX;
      posY += velY;
    }
    
    // particle fx
    if (kind == 3) gl.effects.addElement(new Effect(1002, posX, posY));
      
    // out of bounds?
    if (posX <= 16 || posY <= 16 || posX >= GameLoop.mapCols*GameLoop.tileWidth - 16 || posY >= GameLoop.mapRows*GameLoop.tileHeight - 16)
    {
      dead = true;
    }
    // collides with an enemy shot?
    for (int i = 0; i < gl.enemyShots.size(); i++)
    {
      short ex = ((Trap)gl.enemyShots.elementAt(i)).posX;
      short ey = ((Trap)gl.enemyShots.elementAt(i)).posY;
      if (ex > posX - 32 && ex < posX + 32 && ey == posY)
      {
        dead = true;
        if (kind != 0) gl.effects.addElement(new Effect(1000, posX, posY));
      }            
    }
    // collides with enemies?
    for (int i = 0; i < gl.enemies.size(); i++)
    {
      if (!((Enemy)gl.enemies.elementAt(i)).dead)
      {
        short ex = ((Enemy)gl.enemies.elementAt(i)).posX;
        short ey = ((Enemy)gl.enemies.elementAt(i)).posY;
        // The window is shifted back by velX, so with velX 8 an enemy counts from posX-24 to
        // posX+8; every live enemy in range is hit.
        if (ex >= posX - 16 - velX && ex <= posX + 16 - velX && ey >= posY - 16 && ey < posY + 16)
        {
          dead = true;
          ((Enemy)gl.enemies.elementAt(i)).takeHit(kind, velX);
          if (kind == 3) gl.effects.addElement(new Effect(1001, posX, posY));  
        }
      }
    }

    // hit obstacle?
    if (GameLoop.layer2[posX/16][posY/16][3] == 1 && GameLoop.layer2[posX/16][(posY-16)/16][3] == 1)
    {
      // The shot stops only when both its cell and the one above are solid.
      dead = true;
      if (kind == 3) gl.effects.addElement(new Effect(1001, posX, posY));  
    }  
    
    switch (GameLoop.layer2[posX/16][posY/16][3]) {
      case 15: // falling block
        if (GameLoop.layer2[posX/16][posY/16][3] == 15)
        {
          // Hits here never reset an expired fallTimer, so each further hit shifts the column
          // again until stackLeft reaches 0.
          if (posX == stackStartX && posY == stackStartY) {
            if (kind == 3) fallTimer-=2;
            fallTimer--;
            if (fallTimer < 0) {
              int y = posY;
              // On a row index that is not a multiple of 4, shifting starts from the cell below
              // the shot.
              if (((posY/16)%4) != 0) y += 16;
              // shift the column down by one tile
              while (GameLoop.layer2[posX/16][(y-16)/16][3] == 15) {
                // Fields 0 to 3 of each type-15 cell move down one row, walking up until the cell
                // above is not type 15.
                GameLoop.layer2[posX/16][y/16][0] = GameLoop.layer2[posX/16][(y-16)/16][0];
                GameLoop.layer2[posX/16][y/16][1] = GameLoop.layer2[posX/16][(y-16)/16][1];
                GameLoop.layer2[posX/16][y/16][2] = GameLoop.layer2[posX/16][(y-16)/16][2];
                GameLoop.layer2[posX/16][y/16][3] = GameLoop.layer2[posX/16][(y-16)/16][3];
                y -= 16;
              }              
              // The top cell of the column is emptied.
              GameLoop.layer2[posX/16][y/16][0] = -1;
              GameLoop.layer2[posX/16][y/16][3] = 0;
              stackLeft--;
              // When the stack is used up on a row that is a multiple of 4, the cell below is
              // cleared and a bonus of stackTotal+1 appears, 8 px lower if posY is tile-aligned.
              if (stackLeft == 0 && ((posY/16)%4) == 0)
              {
                GameLoop.layer2[posX/16][(posY+16)/16][0] = -1;
                GameLoop.layer2[posX/16][(posY+16)/16][3] = 0;
                gl.bonus = new Effect(stackTotal+1, posX, ((posY%16)==0?posY+8:posY));                
                fallTimer = 3;
              }
            }            
          } else  {
            // Any other falling block shares the same fallTimer, so earlier hits elsewhere count
            // here too.
            int y = posY;
            if (((posY/16)%4) != 0) y += 16;
            if (kind == 3) fallTimer-=2;
            fallTimer--;
            if (fallTimer < 0) {
              while (GameLoop.layer2[posX/16][(y-16)/16][3] == 15) {
                GameLoop.layer2[posX/16][y/16][0] = GameLoop.layer2[posX/16][(y-16)/16][0];
                GameLoop.layer2[posX/16][y/16][1] = GameLoop.layer2[posX/16][(y-16)/16][1];
                GameLoop.layer2[posX/16][y/16][2] = GameLoop.layer2[posX/16][(y-16)/16][2];
                GameLoop.layer2[posX/16][y/16][3] = GameLoop.layer2[posX/16][(y-16)/16][3];
                y -= 16;
              }
              GameLoop.layer2[posX/16][y/16][0] = -1;
              GameLoop.layer2[posX/16][y/16][3] = 0;
              // If another block slid into the shot's cell, that cell becomes the tracked stack,
              // needing two shifts when a block also sits above it, otherwise one.
              if (GameLoop.layer2[posX/16][posY/16][3] == 15) {
                if (GameLoop.layer2[posX/16][(posY-16)/16][3] == 15) {
                  stackLeft = 2;
                  stackTotal = 2;
                } else {
                  stackLeft = 1;
                  stackTotal = 1;
                }
                stackStartX = posX;
                stackStartY = posY;
                fallTimer = 3;
              } else if ((((posY/16)%4) == 0)) {
                // With no block left, a row that is a multiple of 4 also clears the cell below and
                // shows a bonus of 1.
                GameLoop.layer2[posX/16][(posY+16)/16][0] = -1;
                GameLoop.layer2[posX/16][(posY+16)/16][3] = 0;
                gl.bonus = new Effect(1, posX, ((posY%16)==0?posY+8:posY));
              }            
            }
          }
        }
        // Reaching a falling block always kills the shot and skips the damageable-block case.
        dead = true;
        if (kind != 0) gl.effects.addElement(new Effect(1000, posX, posY));
        if (kind == 3) gl.effects.addElement(new Effect(1001, posX, posY));  
        return;

      case 45: // damagable block
        // Field 4 counts the remaining hits; once it drops below 0 the cell is cleared, and this
        // case does not set dead.
        GameLoop.layer2[posX/16][posY/16][4]--;
        if (GameLoop.layer2[posX/16][posY/16][4] < 0) {
          GameLoop.layer2[posX/16][posY/16][0] = -1;
          GameLoop.layer2[posX/16][posY/16][3] = 0;            
          gl.effects.addElement(new Effect(1001, posX, posY));
        }
    }
    
  }
  
  // ---------------------------------------------------------------------------
}
