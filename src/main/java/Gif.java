/*
 * Decodes a GIF held in a byte array into an AWT Image. arraytoGif reads the header, the screen
 * descriptor and an optional global colour map, then loops over blocks: extensions go to
 * DoExtension, and image descriptors go to ReadImage, which pulls colour indices from LWZReadByte.
 * LWZReadByte reads variable-width codes from GetCode, which refills from length-prefixed
 * sub-blocks through GetDataBlock. Decoder and bit-reader state live in static fields shared by
 * every call, and each frame resets them through the true flag before decoding. When the trailer
 * byte arrives, doendgif builds the palette and image.
 */
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;

abstract class Gif
{

    private static final int MAXCOLORMAPSIZE = 256;

    private static final int CM_RED = 0;
    private static final int CM_GREEN = 1;
    private static final int CM_BLUE = 2;

    private static final int MAX_LWZ_BITS = 12;

    private static final int INTERLACE = 0x40;
    private static final int LOCALCOLORMAP = 0x80;


    /**
     * Written by DoExtension from the most recent graphic control extension.
     */
    private static short Gif89transparent = ( short ) ( -1 );
    private static short Gif89delayTime = ( short ) ( -1 );
    private static short Gif89inputFlag = ( short ) ( -1 );
    private static short Gif89disposal = ( short ) ( 0 );
    /**
     * Set by GetDataBlock when the last sub-block it read had length zero, which is the terminator
     * of a run of sub-blocks.
     */
    private static boolean ZeroDataBlock = false;


    /**
     * Returns null on a short read or a bad descriptor. Every frame decodes into one shared pixel
     * buffer. Extensions are skipped, and the image is built when the trailer ';' is read.
     */
    public static Image arraytoGif( byte[] array, int length )
    {


    
        // Three rows (red, green, blue), each indexed by colour index.
        byte[][] GifScreenColorMap = new byte[ 3 ][ MAXCOLORMAPSIZE ];

    		
	    	ByteArrayInputStream fh = new ByteArrayInputStream( array, 0, length );
        // preallocate a buffer for incoming bytes
        byte [] buf = new byte[ 16 ];

        // Reused for every frame, so at the trailer it holds the last local map read.
        byte[][] localColorMap = new byte[ 3 ][ MAXCOLORMAPSIZE ];
        // These carry the settings of the most recently read frame to doendgif.
        short useGlobalColormap = 1;
        short bitPixel = 0;
        short imageCount = 0;


        short localWidth = 0;
        short localHeight = 0;
		  short localDepth = 0;
        short GifScreenWidth;
        short GifScreenHeight;
        short GifScreenDepth;

        short GifScreenColorResolution;
        short GifScreenBitPixel;
        short GifScreenGrayScale = 0;

        // Only the first four bytes of the six-byte signature are compared, so the two version
        // letters are not checked.
        if ( 0 == ReadOK( fh, buf, 6 ))
       		return null;

        if (  buf[ 0 ] != ( byte )( 'G' ) ||
                buf[ 1 ] != ( byte )( 'I' ) || buf[ 2 ] != ( byte )( 'F' ) || buf[ 3 ] != ( byte )( '8' ))
            {
            return null;
            }
        
        // Logical screen descriptor: width and height low byte first, a packed flags byte,
        // background index and aspect ratio.
        if ( 0 == ReadOK( fh, buf, 7 ))
      		return null;

        GifScreenWidth = LM_to_uint( buf[ 0 ], buf[ 1 ] );
        GifScreenHeight = LM_to_uint( buf[ 2 ], buf[ 3 ] );
        // The low three flag bits hold N and the table has 2 << N entries; for N = 7 that is 256
        // entries with a depth of 8 bits.
        GifScreenBitPixel = ( short ) ( 2 << ( Cbytes.charToShort(buf[ 4 ]) & 7 ));
        GifScreenDepth = ( short ) (( Cbytes.charToShort(buf[ 4 ]) & 7 ) + 1 );
        GifScreenColorResolution = ( short ) ((( Cbytes.charToShort(buf[ 4 ]) & 0x70 ) >> 3 ) + 1 );
        /* Background color */
        Cbytes.charToShort( buf[ 5 ]);
        /* Pixel aspect ratio */
        Cbytes.charToShort( buf[ 6 ] );

        // The combined width and height are cast to short, so a value above 32767 arrives negative
        // and is rejected here.
        if ( GifScreenWidth < 0 || GifScreenHeight < 0 )
            return null;

	    // Sized from the screen and shared by every frame; ReadImage lays rows out at the frame's
	    // own width and refuses any index outside it.
	    byte[] pixels = new byte[GifScreenWidth*(GifScreenHeight+1)];
       
        // In the screen flags, bit 0x80 signals that a global colour table follows.
        if (BitSet( buf[ 4 ], ( byte ) LOCALCOLORMAP ))
        {   /* Global Colormap */
            // ReadColorMap gives -1 on a short read, 1 for a two-entry grey map, and 0 otherwise.
            GifScreenGrayScale = ReadColorMap( fh, GifScreenBitPixel, GifScreenColorMap );
            if ( GifScreenGrayScale == -1 )
	            return null;
        }

        // Each round reads one introducer byte: ';' ends the file, '!' starts an extension, ','
        // starts an image, and any other byte is skipped.
        for ( ;; ) 
        {

            if ( 0 == ReadOK( fh, buf, 1 ))	{    /* Image separator. */
            return null;
            }
            if (  buf[ 0 ] == ( byte )( ';' ))
	            {
	               // If no ',' block was seen, localWidth and localHeight are still 0 here.
	               return doendgif(GifScreenBitPixel, useGlobalColormap, 
				     GifScreenColorMap, GifScreenWidth, GifScreenHeight, GifScreenDepth, 
				     localColorMap, localWidth, localHeight, localDepth, pixels, bitPixel);
	            }
            if (  buf[ 0 ] == ( byte )( '!' ))
            {   /* Extension */
              if ( 0 == ReadOK( fh, buf, 1 ))
                  return null;
              DoExtension( fh, buf[ 0 ] );
              continue;
            }
            if (  buf[ 0 ] != ( byte )( ',' ))
	            /* Not a valid start character */
            continue;
            ++imageCount;

            // Image descriptor: left and top (bytes 0 to 3, not used), width, height, then the
            // packed flags byte.
            if ( 0 == ReadOK( fh, buf, 9 ))
	        return null;

            useGlobalColormap = 1;
            if (BitSet(  buf[ 8 ], ( byte )LOCALCOLORMAP))
	            useGlobalColormap = 0;

            // For low bits N = 3 this gives 16 entries and a depth of 4 bits.
            bitPixel = ( short ) ( 1 << (( buf[ 8 ] & 7 ) + 1));
            localDepth = ( short )( ( buf[ 8 ] & 7 ) + 1); 

            short interlace = 0;
            if (BitSet( buf[ 8 ], ( byte ) INTERLACE ))
	            interlace = 1;
            localWidth = LM_to_uint( buf[ 4 ], buf[ 5 ] );
            localHeight = LM_to_uint( buf[ 6 ], buf[ 7 ] );



            // A local colour map sits directly after the descriptor and before the compressed
            // data, so it must be read first.
            if ( useGlobalColormap == 0 )
            {
	            short grayScale = ReadColorMap( fh, bitPixel, localColorMap );
	            if ( grayScale == -1 )
	                return null;

	            if ( 0 == ReadImage( fh, localWidth, localHeight,
	                     localColorMap, grayScale, interlace, pixels ))
		            return null;
            }
            else
            {
	            if ( 0 == ReadImage( fh, localWidth, localHeight,
				     GifScreenColorMap, GifScreenGrayScale, interlace, pixels ))
		            return null;
	        }

	    
        }


    }

/**
 * Copies whichever colour map the last frame used into fresh r, g and b arrays and wraps them with
 * the pixel buffer in an IndexColorModel and a MemoryImageSource. The frame width serves as the
 * scan-line length.
 */
private static Image doendgif(short GifScreenBitPixel, short useGlobalColormap, 
		byte[][] GifScreenColorMap, short GifScreenWidth, short GifScreenHeight,
				short GifScreenDepth, byte[][] localColorMap, short localWidth,
		short localHeight, short localDepth, byte[] pixels, short bitPixel){

    // The arrays take the larger of the two sizes so either map fits; for a 256-entry global map
    // and a 16-entry local map the result is 256.
    int mapSize = Math.max( GifScreenBitPixel, bitPixel );
    byte r[]= new byte [mapSize];
    byte g[]= new byte [mapSize];
    byte b[]= new byte [mapSize];
                       if(useGlobalColormap==(short)(1)) {
		     	for(int i=0;  i<GifScreenBitPixel; i++) {
	   r[i]= GifScreenColorMap[0][i];
	   g[i]= GifScreenColorMap[1][i];
	   b[i]= GifScreenColorMap[2][i];
		}

	       // ReadImage wrote rows at the frame width, so the frame's size gives the picture.
	       return Toolkit.getDefaultToolkit().createImage(
		    new MemoryImageSource(localWidth, localHeight,
		      new IndexColorModel(GifScreenDepth, GifScreenBitPixel, r, g, b),
					     pixels, 0, localWidth));
                           }
                       else {
			   
		     	for(int i=0; i<bitPixel; i++){
	  r[i]= localColorMap[0][i];
	  g[i]= localColorMap[1][i];
	  b[i]= localColorMap[2][i];
		}
	
	       return Toolkit.getDefaultToolkit().createImage(
		    new MemoryImageSource(localWidth, localHeight,
					  new IndexColorModel(localDepth, bitPixel, r, g, b),
					  pixels, 0, localWidth));
		       


	    }
}

/**
 * Reads the LZW minimum code size byte, resets the decoder with it, then stores each decoded index
 * at xpos + ypos * width. Returns 1 when the rows are filled or the codes run out, and 0 on a
 * short read, a code size outside 0 to 12, or an index outside the pixel buffer.
 */
private static short ReadImage( ByteArrayInputStream fh, short width, short height, byte[][] cmap, short gray,
				short interlace , byte[] pixels)
{
    byte[] c = new byte[ 1 ];
    short   v;
    short  pass = 0;

    /* Initialize the Compression routines */
    if ( 0 == ReadOK( fh, c, 1 ))
        return 0;

    // The true call only resets the decoder; pixel values come from the later calls.
    if ( LWZReadByte( fh, true, Cbytes.charToShort(c[0]) ) < 0 )
        return 0;

    short ypos = 0;
    short xpos = 0;

    /* Decompress the file, continuing until you see the GIF EOF code
       * One obvious enhancement is to add checking for corrupt gif files
       */

    while (( v = LWZReadByte( fh, false, Cbytes.charToShort(c[0]) )) >= 0 ) {

         /* Store the decoded colour index */
        int index = xpos + ypos * width;
        // Guards against a frame larger than the buffer sized from the screen.
        if ( index < 0 || index >= pixels.length )
            return 0;
        pixels[index]= ( byte ) v;

        if ( ++xpos == width ) {
	            /* Decode an interlaced pic */
            xpos = 0;

            // Interlaced rows come in four passes: pass 0 covers rows 0, 8, 16, and so on; pass 1
            // starts at row 4 with steps of 8; pass 2 starts at 2 with steps of 4; pass 3 starts
            // at 1 with steps of 2. For height 10 the order is 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
            if ( interlace != 0 ) {
                switch ( pass ) {
                case 0:
                case 1:
                    ypos += 8; break;
                case 2:
                    ypos += 4; break;
                case 3:
                    ypos += 2; break;
                }
                if ( ypos >= height ) {
                    ++pass;
                    switch ( pass ) {
                    case 1:
                        ypos = 4; break;
                    case 2:
                        ypos = 2; break;
                    case 3:
                        ypos = 1;break;
                    // The extra read after the last pass consumes the end code when it comes next,
                    // draining the remaining sub-blocks so the stream sits at the next introducer.
                    default:
                        LWZReadByte( fh, false, Cbytes.charToShort(c[0]) );
                        return 1;
                    }
                }

            } else { 
                ++ypos;
            }
        }

        // Non-interlaced frames stop after the last row.
        if ( ypos >= height )
            break;

    }

    LWZReadByte( fh, false, Cbytes.charToShort(c[0]) );

    

    return 1;
}


/* State information for LWZReadByte() */   
static boolean fresh = false;
static short code_size = 0, set_code_size = 0;
static short max_code = 0, max_code_size = 0;
static short firstcode = 0, oldcode = 0;
static short clear_code = 0, end_code = 0;
/**
 * table[0] holds each code's prefix code and table[1] its final character; only the first 4096
 * entries are used.
 */
static short[][] table=new short[2][8192];
/**
 * Holds the expansion of one code in reverse, so characters are handed out one per call by
 * popping.
 */
static short[] stack=new short[16384];
static short sp=0;



 /**
  * A true flag resets for the given minimum size (0 to 12) and returns 0. Otherwise it returns the
  * next colour index, or -2 at the end code or on stack overflow.
  */
 private static short LWZReadByte( ByteArrayInputStream fh, boolean flag,  short input_code_size)
{
    short       code = 0,incode;

    short       i;

    // For code size 8 the reset gives clear code 256, end code 257, first free code 258, a 9-bit
    // code width, and a 512-code limit before the width grows.
    if ( flag ) {
        if ( input_code_size < 0 || input_code_size > MAX_LWZ_BITS )
            return -1;
        set_code_size = input_code_size;

        code_size = ( short )( set_code_size + 1 );
        clear_code = ( short )( 1 << set_code_size );
        end_code = ( short )( clear_code + 1 );
        max_code_size = ( short )( 2 * clear_code );
        max_code = ( short )( clear_code + 2 );
        GetCode( fh, (short) 0, true);
        fresh = true;

        // Each root code maps to itself with no prefix.
        for ( i = 0; i < clear_code; ++i ) {
            table[0][ i ] = 0;
	    table[1][i]=i;
        }

        for ( ; i < (1<<MAX_LWZ_BITS); ++i )
	    table[0][i]=table[1][i]=0;

        sp = 0;
        return 0;
    }
    else if ( fresh ) {
        fresh = false;

	do {
	    firstcode= oldcode=GetCode( fh, code_size, false);
        } while ( firstcode == clear_code );
        
	return firstcode;
    }
    
    else if ( sp > 0 ){    
    	// Characters left over from the previous code's expansion are returned before any new code
    	// is read.
    	return  stack[ --sp ];
    }

    code = GetCode( fh, code_size, false);

    while ( code >= 0 ) {
        // A clear code restores the initial table and width, and the next code is returned
        // directly as a root.
        if ( code == clear_code ) {
            for ( i = 0; i < clear_code; ++i ) {
                table[0][ i ] = 0;
                table[1][i]=i;
            }

            for (  ; i <(1<<MAX_LWZ_BITS); ++i )
		table[0][i]=table[1][i]=0;

            code_size = ( short )( set_code_size + 1 );

            max_code_size = ( short )( 2 * clear_code );
            max_code = ( short )( clear_code + 2 );
            sp = 0;
            firstcode= oldcode= GetCode( fh, code_size, false);
            return firstcode;
        } else if ( code == end_code ) {
	        byte[] buf = new byte [ 260 ];
	        short count;

	        if (ZeroDataBlock)
		    return -2;
            
		while (( count = GetDataBlock( fh, buf ))>0)
		    ;

		return -2;
            }
        // Keeps the code as read, because code is rewritten while its string is expanded.
        incode = code;
        
	// A code that is not yet in the table stands for the previous string plus that string's first
	// character, so firstcode is pushed and oldcode is expanded instead.
	if ( code >= max_code ) {
            if ( sp >= stack.length )
                return -2;
            stack[ sp++ ] = (short) (firstcode);
            code = oldcode;
        }
	
        // Follows the prefix chain, pushing each suffix, until it reaches a root.
        while ( code >= clear_code ) {
            if ( sp >= stack.length )
                return -2;
	    stack[ sp++ ] = (short) ( table[1]  [ code ] );
	    code =(short) (table[0][code]);
        }
        if ( code < 0 || sp >= stack.length )
            return -2;
        // The root is the first character of this string and becomes firstcode for the next table
        // entry.
        stack[ sp++ ] = firstcode = (short) ( table[1][code] );

        // The new entry is oldcode followed by firstcode. At 9 bits, once max_code reaches 512 the
        // width becomes 10 and the limit 1024; growth stops at 12 bits.
        if (( code = max_code ) <(1<<MAX_LWZ_BITS) ) {
            table[ 0 ][ code ] = oldcode;
            table[ 1 ][ code ] = firstcode;
            ++max_code;
            if (( max_code >= max_code_size ) && ( max_code_size < ( 1<<MAX_LWZ_BITS)) ){
                max_code_size *= 2;
                ++code_size;
            }
        }
    	oldcode = incode;

        if ( sp > 0 )
            return  stack[ --sp ];

	code = GetCode( fh, code_size, false);
    }
    // Reached when GetCode reports that the data is used up.
    return 0;

}



/* Fetch the next code from the raw data file */

static byte[] buf = new byte [ 280 ];
/**
 * curbit is the read position in bits within buf, lastbit the number of valid bits, and last_byte
 * the index just past the last valid byte.
 */
static short curbit=0, lastbit=0,last_byte=0;
static boolean done=false;         



/**
 * Returns the next code_size bits, least significant first. Returns -1 once the data is exhausted;
 * a true flag only resets.
 */
private static short GetCode( ByteArrayInputStream fh, short code_size, boolean flag)
{
    byte[] buf1 = new byte [ 280 ];
	
    short ret = 0;

    if ( flag ) {
        curbit = 0;
        lastbit = 0;
        done = false;
        // last_byte starts at 2, so the first refill copies buf[0] and buf[1] onto themselves.
        last_byte = 2;
        return 0;
    }

    // Before a code would run past the valid bits, the last two bytes move to the front and the
    // next sub-block follows them, so a code that spans blocks stays contiguous. For example, with
    // lastbit 2048, curbit 2043 and a 9-bit code, curbit becomes 2043 - 2048 + 16 = 11.
    if (( curbit + code_size ) >= lastbit ) {
        if ( done ) {
	    return -1;
        }

        buf[ 0 ] = buf[ last_byte - 2 ];
        buf[ 1 ] = buf[ last_byte - 1 ];
	
	short count;

        if (( count = GetDataBlock( fh, buf1 ))<=0) {
            count = 0;
            done = true;
        }

	short i;
        for (  i = 0; i < count; ++i )
            buf[ i + 2 ] = buf1[ i ];

        last_byte = ( short )( 2 + count );
       


        curbit = ( short )( curbit - lastbit + 16 );

        lastbit = ( short )( ( 2 + count ) * 8 );

	}
    
    
        short i = curbit;
        short j;
    
        // Bit j of the code comes from bit i % 8 of byte i / 8; bit 11 is bit 3 of buf[1].
        for (  j = 0; j < code_size; ++i, ++j )
	    if (BitSet(buf[ i / 8 ], ( byte )( 1 << ( i % 8 ))))
	        ret |= 1 << j;
    curbit += code_size;

    
    return ret;
}


/**
 * Reads a length byte and then that many bytes into buf. Returns the length (0 at a terminator) or
 * -1 on a short read.
 */
private static short GetDataBlock( ByteArrayInputStream fh, byte[] buf)
{
    
     byte[] count = new byte[1];

    if ( 0 == ReadOK( fh, count, 1 ))
        return -1;

    ZeroDataBlock = false;

    if ( Cbytes.charToShort(count[ 0 ]) == 0 )
        ZeroDataBlock = true;

    if ((Cbytes.charToShort(count[ 0 ])!=0) && ( 0 == ReadOK( fh, buf, Cbytes.charToShort(count[0])) ))
        return -1;

    return Cbytes.charToShort(count[0]);

}


/**
 * Every label handled here except the graphic control extension just skips its sub-blocks; for any
 * other label nothing is read, and the main loop goes on at the following byte.
 */
private static void DoExtension( ByteArrayInputStream fh, byte c)
{
    byte[] buf = new byte [256];

    switch ( c & 0xff ) {
    case 0x01:              /* Plain Text Extension */
        while ( 0 < GetDataBlock( fh, buf ))
	    ;
        
	break;
        
    case 0xff:              /* Application Extension */
        while ( 0 < GetDataBlock( fh, buf ));
	return;
        
    case 0xfe:              /* Comment Extension */
        while  ( 0 < GetDataBlock( fh, buf ) );
        
	break;

    case 0xf9:              /* Graphic Control Extension */
        // A zero-length first block is already the terminator, so nothing remains to skip.
        if ( 0 == GetDataBlock( fh, buf ))
	    return;
        
	// Packed byte: disposal in bits 2 to 4, user input in bit 1, and a transparency flag in bit 0;
	// the delay follows low byte first, then the transparent index.
	Gif89disposal = ( short )(( buf[ 0 ] >> 2 ) & 0x7 );
        Gif89inputFlag = ( short )(( buf[ 0 ] >> 1 ) & 0x1 );
        Gif89delayTime = LM_to_uint( buf[ 1 ], buf[ 2 ] );

        if ((buf[ 0 ] & 0x1) != 0)
	    Gif89transparent = ( short ) buf[ 3 ];
        while  ( 0 < GetDataBlock( fh, buf ));
        
	break;

    default:
        break;
    }

}
/**
 * Reads `number` RGB triples into the three rows of colormap.
 */
private static short ReadColorMap( ByteArrayInputStream fh, short number, byte[][] colormap)
{
    byte[] rgb = new byte[ 3 ];
    boolean flag = true;

	for( int i = 0; i < number; ++i ) {
	    if ( 0 == ReadOK( fh, rgb, 3 )) {
            return -1;
            }

        colormap[ CM_RED ][ i ] = rgb[ 0 ];
        colormap[ CM_GREEN ][ i ] = rgb[ 1 ];
        colormap[ CM_BLUE ][ i ] = rgb[ 2 ];
        flag &= rgb[ 0 ] == rgb[ 1 ] && rgb[ 1 ] == rgb[ 2 ];
    }
        
          // The grey flag is 1 only for a two-entry map whose entries both have equal red, green
          // and blue.
          if(flag && number==2) return (1);
        else
          return 0;
    
}
/**
 * Makes a single read; a ByteArrayInputStream returns fewer bytes only near the end of its array,
 * and that counts as failure.
 */
private static short ReadOK( ByteArrayInputStream fh, byte[] buffer, int len)
{
    int nbytes=fh.read(buffer,0,len);
    if (nbytes==len)
        return 1;
    return  0;
}     


// True when every bit of the mask is set in b
private static boolean BitSet(byte b, byte bit)
{
    return (( b & bit ) ==(bit));
}

// Combines two bytes stored low byte first into one value
private static short LM_to_uint( byte a, byte b)
{
    return ( short )(( Cbytes.charToShort(b) << 8 ) |  Cbytes.charToShort(a ));
}



}
