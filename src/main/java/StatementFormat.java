/**
 * Keeps per-character font, size and style for one statement in three parallel arrays of 2020
 * slots, plus a statement-wide font and size for when every character shares them. The byte
 * constructor decodes a stored format string: a font and size header, a run-length style block,
 * then a run-length block of 4-byte font/size entries. getFormatString encodes the arrays back
 * into that layout; both directions go through the private compress/expand pairs. The editing and
 * lookup methods add labelOffset to the caller's positions first, while getFormatString always
 * works from slot 0. The pos field is reused as the loop counter in the constructor, split, copy
 * and join, so it keeps no lasting meaning after them.
 */
class StatementFormat {
    /**
     * Font number for each character slot; the byte constructor keeps only its low 16 bits.
     */
    int[] font;
    /**
     * Size for each slot; getCharFormat treats 0 as no size of its own and takes face and size
     * from the default instead.
     */
    short[] size;
    byte[] style;
    /**
     * In the byte constructor, first the number of bytes the style block used, then the number of
     * font entries decoded.
     */
    int length;
    /**
     * Statement-wide font and size; getFormatString sets them when every character shares one font
     * and size, and a zero in either means no statement format (see getStatementFormat).
     */
    int statementfont;
    short statementsize;
    int pos;
    FontTable fonttable = new FontTable();
    /**
     * Added to every character index by the editing and lookup methods, so caller position 0 maps
     * to slot labelOffset.
     */
    int labelOffset;
    
    /**
     * Empty format: all slots zero and no statement font or size.
     */
    public StatementFormat() {
        font = new int[2020];
        size = new short[2020];
        style = new byte[2020];
        statementfont = 0;
        statementsize = 0;
        labelOffset = 0;
    }
    /**
     * Decodes the bytes from offset up to maxoffset; any part the input is too short to hold stays
     * zero.
     */
    public StatementFormat(byte[] fmtstring, int offset, int maxoffset) {
        font = new int[2020];
        size = new short[2020];
        style = new byte[2020];
        statementfont = 0;
        statementsize = 0;
        labelOffset = 0;
        // Fewer than two bytes cannot hold the header, so the object stays empty.
        if (maxoffset - offset < 2) return;

        // get statement font
        statementfont = (short)Cbytes.byteToShort(fmtstring, offset);
        statementsize = Cbytes.charToShort(fmtstring[offset+2]);

        // The header is the font at offset and the size in the byte at offset+2, so the style
        // block starts three bytes on.
        offset+=3;
        if (offset >= maxoffset) return;
        /* 1st, expand styles */
        length = this.expand(fmtstring, offset, style, maxoffset - offset + 1);
        offset += length;

        if (offset < maxoffset) {
         /* 2nd, expand fonts */
             length = this.fzexpand(fmtstring, offset, font, maxoffset - offset + 1);
            pos = 0;
            while(pos < length) {
                size[pos] = (short)((font[pos] >> 16) & 0xff);
                font[pos]  &= 0xffff;
                pos++;
            }
        }
        // pos is left at the byte offset just past the style block.
        pos = offset;
    }
    
    public void setLabelOffset(int offset) {
        labelOffset = offset;
    }
    
    /**
     * Moves the slots from index up to length (both shifted by labelOffset) into a new format
     * starting at slot 0 and zeroes them here; for example index 5 and length 8 move three
     * entries. The new format has labelOffset 0 and shares this statement font and size.
     */
    public StatementFormat splitStatementFormat(int index, int length) {
        index += labelOffset;
        length += labelOffset;
        StatementFormat newsf = new StatementFormat();
        newsf.statementfont = this.statementfont;
        newsf.statementsize = this.statementsize;

        pos = 0;
        while (pos < length - index) {
            newsf.font[pos] = this.font[index + pos];
            this.font[index + pos] = 0;
            newsf.size[pos] = this.size[index + pos];
            this.size[index + pos] = 0;
            newsf.style[pos] = this.style[index + pos];
            this.style[index + pos] = 0;
            pos ++;
        }
        return newsf;
    }
    
    /**
     * Copies the first length+labelOffset slots, so the label slots come along and the copy keeps
     * the same labelOffset.
     */
    public StatementFormat copyStatementFormat(int length) {
        length += labelOffset;
        StatementFormat newsf = new StatementFormat();
        newsf.statementfont = this.statementfont;
        newsf.statementsize = this.statementsize;
        
        pos = 0;
        while(pos < length) {
            newsf.font[pos] = this.font[pos];
            newsf.size[pos] = this.size[pos];
            newsf.style[pos] = this.style[pos];
            pos++;
        }
        newsf.labelOffset = labelOffset;
        return newsf;
    }
        
    /**
     * Appends source's first sourceLength slots after this format's first myLength characters;
     * source's own labelOffset is not applied, so its slots are read from 0.
     */
    public void joinStatementFormat(StatementFormat source, int sourceLength, int myLength) {
        myLength += labelOffset;
        pos = 0;
        while (pos < sourceLength) {
            this.font[myLength + pos] = source.font[pos];
            this.size[myLength + pos] = source.size[pos];
            this.style[myLength + pos] = source.style[pos];
            pos ++;
        }
    }
    
    /**
     * Resolves the format of one character: a nonzero size uses the slot's own font and size, a
     * zero size takes face and size from defcf, and the style always comes from the slot.
     */
    public CharFormat getCharFormat(CharFormat defcf, int index) {
        index += labelOffset;
        // A null default becomes a new CharFormat().
        if (defcf == null) defcf = new CharFormat();

        if (font != null) {
            if (size[index] != 0)
                return new CharFormat(font[index], size[index],
                        style[index], fonttable);
            else
                return new CharFormat(defcf.getFace(), defcf.getSize(),
                        style[index], fonttable);
        } else {
            if (style != null)
                return new CharFormat(defcf.getFace(), defcf.getSize(),
                        style[index], fonttable);
            else
                return new CharFormat(defcf.getFace(), defcf.getSize(),
                        (byte)0, fonttable);
        }
    }
    
    /**
     * Returns null unless both a statement font and a statement size are set.
     */
    public CharFormat getStatementFormat() {
        if (statementfont == 0) 
            return null;
        if (statementsize == 0) 
            return null;
        return new CharFormat(statementfont, statementsize,
                (byte)0, fonttable);
    }
    
    // inserts cf at the given position,
    // shifting the following entries up by one
    public void insertCharFormat(CharFormat cf, int index, int length) {
        // Shifts slots index..length-1 up by one and writes slot length, so length+labelOffset
        // must stay below 2020.
        index += labelOffset;
        length += labelOffset;
        for (int i = length; i > index; i--) {
            font[i] = font[i-1];
            size[i] = size[i-1];
            style[i] = style[i-1];
        }
        // When cf equals the statement font and size, font and size at index are left as they
        // were, so the new character shares them with the entry shifted to index+1.
        if ((cf.getFace() != statementfont) ||
                (cf.getSize() != statementsize)) {
            font[index] = cf.getFace();
            size[index] = cf.getSize();
        }
        style[index] = cf.getStyle();
    }
    
    /**
     * Shifts the slots after index down by one across the first length characters; the last slot
     * keeps its old value.
     */
    public void deleteCharFormat(int index, int length) {
        index += labelOffset;
        length += labelOffset;
        for (int i = index; i < length - 1; i++) {
            font[i] = font[i+1];
            size[i] = size[i+1];
            style[i] = style[i+1];
        }
    }

    public void updateCharFormat(CharFormat cf, int index) {
        index += labelOffset;
        font[index] = cf.getFace();
        size[index] = cf.getSize();
        style[index] = cf.getStyle();
    }
    
    /**
     * Changes only the style of the slot.
     */
    public void updateCharFormatstyle(CharFormat cf, int index, int newstyle) {
        index += labelOffset;
        style[index] = (byte)newstyle;
    }

    /**
     * Sets font and size and leaves style alone.
     */
    public void updateCharFormatfont(CharFormat cf, int index, int newfont, int newsize) {
        index += labelOffset;
        size[index] = (short) newsize;
        font[index] = newfont;
    }


    /* write the format string, return how many bytes written */
    public int getFormatString(byte[] here, int offset, int length, CharFormat cf) {
        int t;
        // Works from slot 0 with no labelOffset; every one of the first length slots is compared
        // with slot 0.
        int cfont = font[0];
        short csize = size[0];
        byte cstyle = 0;
        int i;
        boolean fontallsame = true;
        boolean styleallzero = true;
        
        for(i = 0; i < length; i++) {
            if (font[i] != cfont || size[i] != csize) {
                fontallsame = false;
                break;
            }
        }
        // When all slots share one nonzero font and size, those become the statement font and size
        // and the slots are zeroed. The statement values are then cleared again if cf is null or
        // already has that font and size, leaving the caller's default to supply them. Either way
        // this changes the object's own state.
        if (fontallsame &&( cfont != 0) && (csize != 0)) {
            statementfont = cfont;
            statementsize = csize;
            for(i = 0; i < length; i++) {
                font[i] = 0;
                size[i] = 0;
            }
            if (cf == null) {
                statementfont = 0;
                statementsize = 0;
            } else if (cfont == cf.getFace() && csize == cf.getSize()) {
                statementfont = 0;
                statementsize = 0;
            }
        }
        // Styles count as plain only if every one of them is 0.
        for(i = 0; i < length; i++) {
            if (style[i] != cstyle) {
                styleallzero = false;
                break;
            }
        }

        // The 4-byte header puts the font above the low byte and the size in the low byte: font 3
        // and size 12 give 3<<8 + 12 = 780.
        t = statementfont << 8; 
        t += statementsize & 0xff;
        Cbytes.intToByte(t, here, offset);
        int ocnt = 4;
        offset += 4;

        // The style block is written first and the font block second, the order in which the
        // constructor reads them.
        if (!styleallzero || !fontallsame) {
            /* 1st, compress styles */
            int cnt = compress(style, here, offset, length);
            ocnt += cnt;
            offset += cnt;
            /* 2nd, compress fonts */
            cnt = fzcompress(font, size, here, offset, length);
            ocnt += cnt;
            offset += cnt;
        } else { // no formatting at all: report a single byte
            if (statementfont + statementsize == 0) ocnt = 1;
        }
           
        return ocnt;
    }


   /**
    * Run-length encodes len style bytes. A run of 2 to 62 equal values becomes a count byte
    * (run+128) followed by the value, a single value is written as is, and 0xff ends the block.
    * Returns the bytes written; for example 0,0,0,1 gives 0x83, 0x00, 0x01, 0xff, four bytes.
    */
   private int compress(byte[] in, byte[] out, int offset, int len) {
        int current;
        int cnt;
        int i;
        int ocnt;
        int t;
        
        ocnt = 0;
        cnt = 0;
        // current is reset on the first pass anyway, because cnt starts at 0.
        current = Cbytes.charToShort(in[0]);
        i = 0;

        while (len > 0) {

              if (cnt == 0) {
                 current = Cbytes.charToShort(in[i]);
                 cnt = 1;
              } else if (Cbytes.charToShort(in[i]) == current) {
                 cnt++;
                 // Runs are capped at 62 so that the count byte 0xbe keeps 62 in its low six bits,
                 // which expand reads back; the next equal value starts a new run.
                 if (cnt == 62) {
                       t = 0xbe;
                       out[offset] = Cbytes.shortToChar((short)t); offset++; ocnt++;
                       out[offset] = Cbytes.shortToChar((short)current); offset++; ocnt++;
                       cnt = 0;
                 }
              } else {
                 // Counts are written only for runs longer than one, so a count byte is at least
                 // 130 and never equals the 0xff terminator.
                 if (cnt > 1) {
                       t = cnt + 128;
                       out[offset] = Cbytes.shortToChar((short)t); offset++; ocnt++;
                 }
                 out[offset] = Cbytes.shortToChar((short)current); offset++; ocnt++;
                 current = Cbytes.charToShort(in[i]);
                 cnt = 1;
              }
              i++;
              len--;
        }
        /* flush the pending run */
        if (cnt != 0) {
              if (cnt > 1) {
                  t =  cnt + 128;
                  out[offset] = Cbytes.shortToChar((short)t); ocnt++; offset++;
              }
              out[offset] = Cbytes.shortToChar((short)current); offset++; ocnt++;
        }

        // The terminator is always written, so len 0 yields a single byte.
        t = 0xff;
        out[offset] = Cbytes.shortToChar((short)t); offset++; ocnt++;

        return ocnt;
   }

   /**
    * Reverses compress: 255 ends the block, a byte with the high bit set gives a repeat count in
    * its low six bits for the byte after it, and any other byte is one value. Stops at the
    * terminator, at the end of input, after len bytes or when out is full, and returns the input
    * bytes consumed, terminator included.
    */
   private int expand(byte[] in, int offset, byte[] out, int len) {
      int src;
      int cnt;
      int consumed;
      int outindex;

      consumed = 0;
      outindex = 0;

      while (len != 0 && offset < in.length) {
            src = Cbytes.charToShort(in[offset]);
            if (src == 255) {
               consumed ++;
               break;
            }
            if ((src & 0x80) != 0) {
                 cnt = src & 0x3f;
                 offset++;
                 consumed ++;
                 len--;
                 // A count byte with nothing after it ends decoding.
                 if (offset >= in.length) break;

            } else cnt = 1;

            while (cnt != 0 && outindex < out.length) {
               out[outindex++] = in[offset];
               cnt--;
            }
            offset++;
            consumed ++;
            len--;
      }
      return consumed;
   }
   

   /* fz compress */
   private int fzcompress(int[] f, short[] s, byte[] out, int offset, int len) {
      // Same scheme on 4-byte ints: each entry is size<<16 + font, a run of 2 to 16384 equal
      // entries is written as -run followed by the entry, a single entry is written as itself, and
      // -1 ends the block. Returns the bytes written, four for each int.
      int current;
        int cnt;
        int i;
        int ocnt;
        int t;
        
        ocnt = 0;
        cnt = 0;
        i = 0;
        /* seed current with the first size/font entry */
        current = (s[i] << 16) + f[i];

        while (len > 0) {
              // if cnt is not set then start a new run
              if (cnt == 0) {
                 current = (s[i] << 16) + f[i];
                 cnt = 1;
                
              
              } else if ( current == ( ( (s[i] << 16) + f[i])) ) {
                 cnt++;
                 // A run that reaches 16384 is flushed, and counting restarts with the next entry.
                 if (cnt == 16384) {
                    Cbytes.intToByte(-cnt, out, offset);  ocnt += 4;
                    offset += 4; 
                    Cbytes.intToByte(current, out, offset); ocnt += 4;
                    offset += 4; 
                    cnt = 0;
                 }
              } else {
                 // Counts are written only for runs longer than one, so a count is at most -2 and
                 // cannot be taken for the -1 terminator.
                 if (cnt > 1) {
                         Cbytes.intToByte(-cnt, out, offset);   offset += 4; ocnt += 4; 
                 }
                 Cbytes.intToByte(current, out, offset);   offset += 4; ocnt += 4; 
                 current = (s[i] << 16) + f[i];
                 cnt = 1;
              }
              i++;
              len--;
        }
        if (cnt > 0) {
              if (cnt > 1) {
                    Cbytes.intToByte(-cnt, out, offset);   offset += 4; ocnt += 4; 
              }
              Cbytes.intToByte(current, out, offset);   offset += 4; ocnt += 4; 
        }
              
        // The -1 terminator always closes the block, so len 0 yields four bytes.
        Cbytes.intToByte(-1, out, offset); ocnt += 4;

        return ocnt;
   }


      /*
        fz decompress.  Expand the compressed fonts
      */
   private int fzexpand(byte[] in, int offset, int[] out, int len) {
        // Reads 4-byte ints: -1 ends the block, any other negative value is a repeat count for the
        // int after it, and a non-negative value is one entry. Returns the number of entries
        // written to out, not the bytes read; len falls by four for each int.
        int src;
        int cnt;
        int outindex;

        outindex = 0;

        while (len != 0 && offset + 4 <= in.length) {
              src = Cbytes.byteToInt(in, offset);
              if (src == -1) break;

              if (src < 0) {
                 cnt = -src;
                 offset += 4;
                 len -= 4;
                 // A count with no whole int after it ends decoding.
                 if (offset + 4 > in.length) break;
              } else cnt = 1;

              while (cnt != 0 && outindex < out.length) {
                 out[outindex] = Cbytes.byteToInt(in, offset);
                 outindex++; 
                 cnt--;
              }
              offset += 4;
              len -= 4;
        }
        return outindex;
   }

}
