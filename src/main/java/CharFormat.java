import java.awt.Font;

/**
 * These objects hold the basic formatting information for a character (bold, underline,
 * italic, font, face, etc).
 */
class CharFormat {
  /**
   * Style values are single bits combined with bitwise OR; for example BOLD|ITALIC is 6.
   */
  int charfont;
  short charsize;
  byte charstyle;
  FontTable fonttable;
  public static final byte STYLE_NORMAL = 0;
  public static final byte STYLE_UNDERLINE = 1;
  public static final byte STYLE_BOLD = 2;
  public static final byte STYLE_ITALIC = 4;
  public static final byte EXPOSABLE = 8;

  /**
   * This constructor creates a default CharFormat.
   */
  public CharFormat() {
    // The default leaves fonttable null, so getFontName and getFont cannot be used until a table
    // is supplied.
    charfont = 0;
    charsize = 0;
    charstyle = 0;
  }

  /**
   * This constructor copies information from an existing CharFormat.
   * @param cf  The CharFormat to be copied.
   */
  public CharFormat(CharFormat cf) {
    charfont = cf.getFace();
    charsize = cf.getSize();
    charstyle = cf.getStyle();
    fonttable = cf.getFontTable();
  }

  /**
   * Creating a CharFormat with usable font information.
   * @param font  The font number
   * @param size  The size (usually an even number 8-72)
   * @param style  The style is bit field constructed with the bitwise OR of
   *   UNDERLINE, BOLD and ITALIC and perhaps EXPOSABLE.
   * @param ft  The FontTable is the font map that allows the system to use
   *   compact font specifications.
   */
  public CharFormat(int font, short size, byte style, FontTable ft) {
    charfont = font;
    charsize = size;
    charstyle = style;
    fonttable = ft;
  }

  /**
   * This constructor creates a format from a font name, size, style mask.
   * @param fontname The font name
   * @param size The size (an integer)
   * @param style The style (bold, italic, etc.) (a bitmask)
   * @param ft The fontTable for this format
   */
  public CharFormat(String fontname, short size, byte style, FontTable ft) {
    charsize = size;
    charstyle = style;
    fonttable = ft;

    // fonttable must already be set and non-null here; the name is turned into its number once, at
    // construction.
    charfont = fonttable.whatNum(fontname);
  }

  /**
   * The equals comparator - two FFD's are the same if the all match.
   * @param cf  The compared Font Format Descriptor
   * @return  TRUE if the two are the same, FALSE if different
   */
  public boolean equals(CharFormat cf) {
    // The font table is not compared, so formats over different tables with equal numbers match.
    if (cf.getFace() != charfont) {
      return false;
    }
    if (cf.getSize() != charsize) {
      return false;
    }
    if (cf.getStyle() != charstyle) {
      return false;
    }
    return true;
  }

  /**
   * Returns the Font Face Number.
   * @return  The Font Face Number
   */
  public int getFace() {
    return charfont;
  }

  /**
   * Returns the Font Size Number.
   * @return  The Font Size Number
   */
  public short getSize() {
    return charsize;
  }

  /**
   * Returns the Font Style.
   * @return  The Font Style
   */
  public byte getStyle() {
    return charstyle;
  }

  /**
   * Returns the Font Table.
   * @return  The FontTable
   */
  public FontTable getFontTable() {
    return fonttable;
  }

  /**
   * Returns the Font Name.
   * @return  The Font Name
   */
  public String getFontName() {
    return fonttable.whatFace(charfont);
  }

  /**
   * The test for identical - all fields matched.
   * @param in  The FFD to compare
   * @return  TRUE if the two are compatible, FALSE if not
   */
  public boolean isEqual(CharFormat in) {
    if (in.getStyle() != charstyle) {
      return false;
    }
    if (in.getFace() != charfont) {
      return false;
    }
    if (in.getSize() != charsize) {
      return false;
    }
    return true;
  }

  /**
   * Inquire underline status.
   * @return  Is underline set
   */
  public boolean isUnderline() {
    if ((charstyle & STYLE_UNDERLINE) == STYLE_UNDERLINE) {
      return true;
    }
    return false;
  }

  /**
   * Given the attributes of a format, create the mapped actual font.
   * @return  The actual mapped AWT font.
   */
  public Font getFont() {
    int style = 0;
    if (charstyle == STYLE_NORMAL) {
      style = Font.PLAIN;
    }
    // Only bold and italic reach the AWT style; underline and EXPOSABLE have no Font style bit and
    // are dropped. Style 6 gives Font.BOLD | Font.ITALIC.
    if ((charstyle & STYLE_BOLD) == STYLE_BOLD) {
      style = Font.BOLD;
    }
    if ((charstyle & STYLE_ITALIC) == STYLE_ITALIC) {
      style |= Font.ITALIC;
    }
    // The short size is widened to the int point size.
    return new Font(getFontName(), style, getSize());
  }
}
