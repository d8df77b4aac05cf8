/*
 * Loads an animation made of image parts from a stream, then draws it and steps through it. The
 * constructor reads three tables in order: source rectangles inside bank images, frames built from
 * placed parts, and sequences of timed frame entries. draw renders the entry picked by seq and
 * frame through drawFrame, which mirrors positions and images by the sequence mode and the flip
 * bits. advance steps tick, frame and loops, and setSequence switches sequence. Images are taken
 * by index from the ImageBank.images vector.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
	
	/**
	 * Per sequence, a list of five-byte entries: x and y relative to the origin, duration in
	 * advance calls, flip bits, and frame index.
	 */
	public byte[][][] sequences;
	/**
	 * Per frame, a list of five-byte parts: image index, partRects index, flip bits, and x and y
	 * offset inside the frame.
	 */
	public byte[][][] frames;
	
	/**
	 * seq and frame select the current entry, tick counts the advance calls spent on it, and loops
	 * counts the plays left. A negative loops keeps repeating, because decrementing it never
	 * reaches 0.
	 */
	public int seq,frame,tick,loops = 1,width,height;
	
	public int[] order;
	
	/**
	 * Mode 2 restarts at frame 0 even after loops runs out, and 3 sets finished when it runs out.
	 * Any other value holds the last frame.
	 */
	public int loopMode = 2;
	public boolean finished = false;
	
	public byte [] modes;
	
	/**
	 * frameSizes holds the width and height of each frame; partRects holds the x, y, width and
	 * height of each part inside its image.
	 */
	public byte[][] frameSizes;
	public byte[][] partRects;	
	
	public Animation(byte[][] imageCodes, InputStream s, int originX, int originY, int w, int h)
	{
		
		width = w; height = h;
		
		byte[] parts;
		
		int k,l,m;
		int len,len2;
		byte index;
		
		parts = new byte[16];
		
		// Every value is read as a short and cast to a byte, so only its low 8 bits are kept;
		// offsets and sizes must fit in -128..127.
		len = ImageBank.readShort(s);
		
		partRects = new byte[len][];
		
		for (k=0;k<len;k++) {
			partRects[k] = new byte[4];
			partRects[k][0] = (byte)ImageBank.readShort(s);
			partRects[k][1] = (byte)ImageBank.readShort(s);
			partRects[k][2] = (byte)ImageBank.readShort(s);
			partRects[k][3] = (byte)ImageBank.readShort(s);
		}
		
		len = ImageBank.readShort(s);
		frames = new byte[len][][];
		frameSizes = new byte[len][];
		
		
		
		for (k=0;k<len;k++) {
			len2 = ImageBank.readShort(s);
			frameSizes[k] = new byte[2];
			frameSizes[k][0] = (byte)ImageBank.readShort(s);
			frameSizes[k][1] = (byte)ImageBank.readShort(s);
			frames[k] = new byte[len2][];
			
			for (l=0;l<len2;l++) {
				frames[k][l] = new byte[5];
				// Two raw bytes come before each part, and only the second one, the image code, is
				// used.
				try { s.read(parts,0,2); } catch (Exception pe) { }
				// Map the stored image code to an index in the image bank
				index = 0;
				for (m=0;m<imageCodes.length;m++) {
					if (imageCodes[m][0] == parts[1]) {
						index = imageCodes[m][1];
						break;
					}
				}
				// A mapped index of -1 marks a part that drawFrame skips. A code missing from
				// imageCodes falls back to image 0.
				frames[k][l][0] = index;
				frames[k][l][1] = (byte)ImageBank.readShort(s);
				frames[k][l][2] = (byte)(ImageBank.readShort(s) & 3);
				frames[k][l][3] = (byte)ImageBank.readShort(s);
				frames[k][l][4] = (byte)ImageBank.readShort(s);
			}
		}
		
		
		len = ImageBank.readShort(s);
		sequences = new byte[len][][];
		
		order = new int[len];
		modes = new byte[len];
		
		for (k=0;k<len;k++) {
			order[k] = k;
			len2 = ImageBank.readShort(s);
			modes[k] = (byte)(ImageBank.readShort(s) & 3);
			sequences[k] = new byte[len2][];
			
			for (l=0;l<len2;l++) {
				sequences[k][l] = new byte[5];
				// Subtracting the origin makes entry positions relative to the point passed to
				// draw.
				sequences[k][l][0] = (byte)(ImageBank.readShort(s) - originX);
				sequences[k][l][1] = (byte)(ImageBank.readShort(s) - originY);
				sequences[k][l][2] = (byte)ImageBank.readShort(s);
				sequences[k][l][3] = (byte)(ImageBank.readShort(s) & 3);
				sequences[k][l][4] = (byte)ImageBank.readShort(s);
			}
		}
	}
	
	
	/**
	 * mode is the placement mode from modes[]: bit 0 mirrors the entry across the animation
	 * width, bit 1 across the height. Example: width 32, entry x 4 and frame width 16 give x + 12.
	 */
	private void drawFrame(int x, int y, int frameNum, Graphics src, int mode)
	{
		int i,flip;
		int xa,ya;
		DirectGraphics g;
		Image p;
		
		g = DirectUtils.getDirectGraphics(src);
		
		switch (mode) {
			case 0:
				x += sequences[this.seq][frame][0];
				y += sequences[this.seq][frame][1];
				break;
			case 1:
				x = x + width - sequences[this.seq][frame][0] - frameSizes[sequences[this.seq][frame][4]][0];
				y += sequences[this.seq][frame][1];
				break;
			case 2:
				x += sequences[this.seq][frame][0];
				y = y + height - sequences[this.seq][frame][1] - frameSizes[sequences[this.seq][frame][4]][1];
				break;
			case 3:
				x = x + width - sequences[this.seq][frame][0] - frameSizes[sequences[this.seq][frame][4]][0];
				y = y + height - sequences[this.seq][frame][1] - frameSizes[sequences[this.seq][frame][4]][1];
				break;
		}
		
		// Image orientation is mode XOR entry flip XOR part flip. A result of 3 flips both axes,
		// which is drawn as ROTATE_180. Part offsets are mirrored by mode XOR entry flip.
		flip = mode ^ sequences[this.seq][frame][3];
		
		for (i=0;i<frames[frameNum].length;i++) {
			
			xa = 0; ya = 0;
			
			switch (flip) {
				case 0:
					xa = x + frames[frameNum][i][3];
					ya = y + frames[frameNum][i][4];
					break;
				case 1:
					// Mirrors the part inside the frame box. Example: frame width 32, part x 4 and
					// part width 8 give x + 20.
					xa = x + frameSizes[frameNum][0] - frames[frameNum][i][3] - partRects[frames[frameNum][i][1]][2];
					ya = y + frames[frameNum][i][4];
					break;
				case 2:
					xa = x + frames[frameNum][i][3];
					ya = y + frameSizes[frameNum][1] - frames[frameNum][i][4] - partRects[frames[frameNum][i][1]][3];
					break;
				case 3:
					xa = x + frameSizes[frameNum][0] - frames[frameNum][i][3] - partRects[frames[frameNum][i][1]][2];
					ya = y + frameSizes[frameNum][1] - frames[frameNum][i][4] - partRects[frames[frameNum][i][1]][3];
					break;
			}
			
			if (frames[frameNum][i][0] != -1) {
				p = (Image)ImageBank.images.elementAt(frames[frameNum][i][0]);
				switch (flip ^ frames[frameNum][i][2]) {
					case 0:
						// The clip limits drawing to the part's rectangle, and it stays set after
						// the method returns.
						src.setClip(xa,ya,partRects[frames[frameNum][i][1]][2],partRects[frames[frameNum][i][1]][3]);
						src.drawImage(p,xa - partRects[frames[frameNum][i][1]][0],ya - partRects[frames[frameNum][i][1]][1], Graphics.TOP | Graphics.LEFT);
						break;
					case 1:
						src.setClip(xa,ya,partRects[frames[frameNum][i][1]][2],partRects[frames[frameNum][i][1]][3]);
						// In a horizontally flipped image, the part's left edge lies at image
						// width - rect x - rect width. Example: an image 64 wide with rect x 8 and
						// width 16 gives 40, so the image is drawn at xa - 40.
						g.drawImage(p,xa - (p.getWidth()-partRects[frames[frameNum][i][1]][0]-partRects[frames[frameNum][i][1]][2]),ya - partRects[frames[frameNum][i][1]][1], Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
						break;
					case 2:
						src.setClip(xa,ya,partRects[frames[frameNum][i][1]][2],partRects[frames[frameNum][i][1]][3]);
						g.drawImage(p,xa - partRects[frames[frameNum][i][1]][0],ya - (p.getHeight()-partRects[frames[frameNum][i][1]][1]-partRects[frames[frameNum][i][1]][3]), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
						break;
					case 3:
						src.setClip(xa,ya,partRects[frames[frameNum][i][1]][2],partRects[frames[frameNum][i][1]][3]);
						g.drawImage(p,xa - (p.getWidth()-partRects[frames[frameNum][i][1]][0]-partRects[frames[frameNum][i][1]][2]),ya - (p.getHeight()-partRects[frames[frameNum][i][1]][1]-partRects[frames[frameNum][i][1]][3]), Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
						break;
				}
			}
		}
	}

	public final void draw(int x, int y, Graphics g)
	{
		// A sequence that ended under loop mode 3 draws nothing until setSequence clears finished.
		if (finished) return;
		drawFrame(x,y,sequences[seq][frame][4],g,modes[seq]);
	}
	
	public final void drawAt(int x, int y, Graphics g, int seq, int frame)
	{
		this.seq = seq;
		this.frame = frame;
		draw(x,y,g);
	}
	
	public final void advance()
	{
		if (loops == 0) return;
		// An entry stays for max(duration, 1) calls. Example: duration 3 raises tick twice and
		// moves to the next entry on the third call.
		if (sequences[seq][frame][2] > tick + 1) {
			tick++;
		} else {
			tick = 0;
			if ((sequences[seq].length-1) > frame) {
				frame++;
				return;
			}
			loops--;
			
			if (loopMode == 2 || loops != 0) {
				frame = 0;
				return;
			}
			if (loopMode == 3) 
				finished = true;
		}
	}
	
	public final void setSequence(int seq, int loopMode, int loops)
	{
		// Asking again for the running sequence does not restart it. Once its loops reach 0, the
		// same request does restart it.
		if (seq == this.seq && (this.loops != 0)) return;
		finished = false;
		this.loops = loops;
		this.loopMode = loopMode;
		this.seq = seq;
		frame = 0;
		tick = 0;
	}

}
