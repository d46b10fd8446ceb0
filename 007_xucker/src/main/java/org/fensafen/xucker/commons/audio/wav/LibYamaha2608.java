/*
 * Converts between byte samples and 4-bit adaptive codes, where bit 8 is the sign and the low
 * three bits are a magnitude. After each sample the step size is scaled by a table entry over 256
 * and kept between 127 and 24576. Each call starts from estimate 0 and step 127, so no state
 * carries between calls. The encoder writes a code only while its counter xn is below 16, and the
 * decoder writes one byte per code.
 */
package org.fensafen.xucker.commons.audio.wav;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ADPCM Audio Encode Decode
 */
public class LibYamaha2608 {
	
	static long[] stepsizeTable;

	int YM2608ADPCM_Encode(byte[] srcByte, OutputStream out, int len) {		
		// Audio Encode Decode
		int i;
		int xn, xest, xp, xs;
		int stepsize;
		int[] table = new int[]{
			 230, 230, 230, 230, 307, 409, 512, 614,
			 230, 230, 230, 230, 307, 409, 512, 614
		};
		//IN		
		xn = 0;
		//EXEC
		xp = 0;
		xest = 0;
		stepsize = 127;
		for(i=0;i<len;i++) {
			int x = srcByte[i];

			int delta;

			// Calc Diff
			delta = x - xest;

			// Get Sign
			int s = (delta>=0)? 0x00:0x08;

			// Get Abs
			delta = (delta>=0)? delta:-delta;

			// Calc ADPCM data
			int m = (delta<<16)/(stepsize<<14);
			// m is delta*4/stepsize, capped at 7. For example, delta 50 with step 127 gives
			// 200/127 = 1.
			m = (m>7)? 7:m;
			int adpcm_data = m^(m>>1);

			// Ruiseki
			long delta0 = ((stepsize*adpcm_data)>>3) - (stepsize>>3);

			xest += (s!=0)? -delta0:delta0;
			
			xp = xest<<14L;

			// Limit to
			xest = (xest < -32768)? -32768:xest;
			xest = (xest >  32767)?  32767:xest;

			// Set stepsize
			stepsize = (stepsize*table[adpcm_data])>>8;
			stepsize = (stepsize < 127)? 127:stepsize;
			stepsize = (stepsize > 24576)? 24576:stepsize;
			
			xs= (xp>=0?(xp+4096)>>13:((xp+4096)>>13)+1) & 0xfffffffe;
			xn += xs;
						
			if (xn < 16) {
				try {
					out.write(s|adpcm_data);				
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			xn -= 16;
			
		}
		return xp;
	}

	public void YM2608ADPCM_Decode(byte[] srcByte, OutputStream out, int len) {		
		// Audio Decode
		int i;
		int xest, xp;
		int stepsize;
		int decodedUnpacketSize;
		int[] table = new int[]{
			 230, 230, 230, 230, 307, 409, 512, 614,
			 230, 230, 230, 230, 307, 409, 512, 614
		};			
		//EXEC
		xp = 0;
		xest = 0;
		stepsize = 127;					
		for(i=0;i<len;i++) {
			int x = srcByte[i];
			int delta;

			// Calc Diff
			delta = x&7;

			// Get Abs
			delta = (x&4)==0? 0:(stepsize*7)>>2;
			delta += (x&2)==0? 0:(stepsize*3)>>2;
			delta += (x&1)==0? 0:stepsize>>1;
			
			if((x&8)==0) {
				xest += delta;
			}
			else {
				xest -= delta;
			}
			xp = xest;
			
			// Limit to
			xest = xest < -24576? -24576:xest;
			xest = xest >  24576? 24576:xest;

			// Set stepsize
			stepsize = (stepsize*table[x&7])>>8;
			stepsize = (stepsize < 127)? 127:stepsize;
			stepsize = (stepsize > 24576)? 24576:stepsize;
			
			// Rounded, shifted down 13 bits with the low bit cleared, and negatives set to 0. Only
			// the low 8 bits of this int reach out.write.
			decodedUnpacketSize = (xp>=0?(xp+4096)>>13:((xp+4096)>>13)+1) & 0xfffffffe;
			decodedUnpacketSize = decodedUnpacketSize<0? 0:decodedUnpacketSize;
			try {
				out.write(decodedUnpacketSize);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
}
