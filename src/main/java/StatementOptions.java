/**
 * Holds one statement's layout settings so they can be edited apart from where they are stored:
 * alignment, level and header suppression, odd/even forcing, needed lines, left and right indent,
 * and four header/footer strings. It is loaded from a Statement, from an Options object whose
 * boolean settings sit as bits in its V2FMT value, or with blank defaults. setStatementOptions
 * writes the values back to either source. After construction, only setChanged alters the changed
 * flag.
 */
public class StatementOptions {

    boolean center;
    boolean right;
    boolean nolevels;
    boolean noheaders;
    boolean forceodd;
    boolean forceeven;
    int needlines;
    int indent;
    int rindent;
    String lefthead;
    String leftfoot;
    String righthead;
    String rightfoot;
    boolean changed;
    
    public static final int CANCEL = 1;
    public static final int OK = 0;
   
    // constructs options object for individual statement
    public StatementOptions(Statement s) {
        // Copies every setting from the statement and starts with changed false.
        center = s.isCenter();
        right = s.isRight();
        forceeven = s.isEven();
        forceodd = s.isOdd();
        noheaders = s.isNoHeaders();
        nolevels = s.isNoLevels();
        
        needlines = s.getNeed();
        indent = s.getIndent();
        rindent = s.getRindent();
        
        lefthead = s.getLhead();
        leftfoot = s.getLfoot();
        righthead = s.getRhead();
        rightfoot = s.getRfoot();
        
        changed = false;
    }
    
    /**
     * Blank defaults: flags false, numbers 0, strings null.
     */
    public StatementOptions() {
        center = false;
        right = false;
        noheaders = false;
        nolevels = false;
        forceeven = false;
        forceodd = false;
        needlines = 0;
        indent = 0;
        rindent = 0;
        lefthead = null;
        leftfoot = null;
        righthead = null;
        rightfoot = null;
        changed = false;
    }
    
    /**
     * Each flag is true only when its StatementBlock bit is set in V2FMT; the numbers and strings
     * come from the matching Options getters.
     */
    public StatementOptions(Options op) {
        center = (op.getV2FMT() & StatementBlock.FMTCENTER) == StatementBlock.FMTCENTER;
        right = (op.getV2FMT() & StatementBlock.FMTRIGHT) == StatementBlock.FMTRIGHT;

        noheaders = (op.getV2FMT() & StatementBlock.FMTNOHEADERS) == StatementBlock.FMTNOHEADERS;
        nolevels = (op.getV2FMT() & StatementBlock.FMTNOLEVELS) == StatementBlock.FMTNOLEVELS;
        forceeven = (op.getV2FMT() & StatementBlock.FMTEVEN) == StatementBlock.FMTEVEN;
        forceodd = (op.getV2FMT() & StatementBlock.FMTODD) == StatementBlock.FMTODD;
        needlines = op.getNeed();
        indent = op.getIndent();
        rindent = op.getRIndent();
        lefthead = op.getPLefthead();
        leftfoot = op.getPLeftfoot();
        righthead = op.getPRighthead();
        rightfoot = op.getPRightfoot();
        changed = false;
    }
    
    /**
     * Header and footer strings are written only when doheaders is true; the flags, needed lines
     * and indents are always written.
     */
    public void setStatementOptions(Statement s, boolean doheaders) {
        if(doheaders) {
            s.putLhead(lefthead);
            s.putRhead(righthead);
            s.putLfoot(leftfoot);
            s.putRfoot(rightfoot);
        }
        s.setCenter(center);
        s.setRight(right);
        s.setNoLevels(nolevels);
        s.setNoHeaders(noheaders);
        s.setOdd(forceodd);
        s.setEven(forceeven);
        s.setNeed(needlines);
        s.setIndent(indent);
        s.setRindent(rindent);      
    }
    
    /**
     * Writes every value to op, the header and footer strings included.
     */
    public void setStatementOptions(Options op) {
        op.setPLefthead(lefthead);
        op.setPRighthead(righthead);
        op.setPLeftfoot(leftfoot);
        op.setPRightfoot(rightfoot);
        op.setNeed(needlines);
        op.setIndent(indent);
        op.setRIndent(rindent);
        
        // Each flag clears its bit and then sets it again if true, so V2FMT bits with no flag here
        // keep their values; for example, with center false and the bit set beforehand, the bit
        // ends up cleared.
        op.setV2FMT(op.getV2FMT() & (~StatementBlock.FMTCENTER));
        if(center) op.setV2FMT(op.getV2FMT() | (StatementBlock.FMTCENTER));
        op.setV2FMT(op.getV2FMT() & (~StatementBlock.FMTRIGHT));
        if(right) op.setV2FMT(op.getV2FMT() | (StatementBlock.FMTRIGHT));

        op.setV2FMT(op.getV2FMT() & (~StatementBlock.FMTNOHEADERS));
        if(noheaders) op.setV2FMT(op.getV2FMT() | (StatementBlock.FMTNOHEADERS));
        op.setV2FMT(op.getV2FMT() & (~StatementBlock.FMTNOLEVELS));
        if(nolevels) op.setV2FMT(op.getV2FMT() | (StatementBlock.FMTNOLEVELS));

        op.setV2FMT(op.getV2FMT() & (~StatementBlock.FMTEVEN));
        if(forceeven) op.setV2FMT(op.getV2FMT() | (StatementBlock.FMTEVEN));
        op.setV2FMT(op.getV2FMT() & (~StatementBlock.FMTODD));
        if(forceodd) op.setV2FMT(op.getV2FMT() | (StatementBlock.FMTODD));
    }
    
    public boolean isCenter() {
        return center;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    /**
     * Reports forceodd.
     */
    public boolean isOdd() {
        return forceodd;
    }

    public void setOdd(boolean forceodd) {
        this.forceodd = forceodd;
    }

    /**
     * Reports forceeven.
     */
    public boolean isEven() {
        return forceeven;
    }

    public void setEven(boolean forceeven) {
        this.forceeven = forceeven;
    }

    public boolean isNoLevels() {
        return nolevels;
    }

    public void setNoLevels(boolean nolevels) {
        this.nolevels = nolevels;
    }

    public boolean isNoHeaders() {
        return noheaders;
    }

    public void setNoHeaders(boolean noheaders) {
        this.noheaders = noheaders;
    }

    /**
     * Reports needlines.
     */
    public int getNeed() {
        return needlines;
    }

    public void setNeed(int needlines) {
        this.needlines = needlines;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public int getRindent() {
        return rindent;
    }

    public void setRindent(int rindent) {
        this.rindent = rindent;
    }

    public String getLHead() {
        return lefthead;
    }

    public void setLHead(String lefthead) {
        this.lefthead = lefthead;
    }

    public String getLFoot() {
        return leftfoot;
    }

    public void setLFoot(String leftfoot) {
        this.leftfoot = leftfoot;
    }

    public String getRHead() {
        return righthead;
    }

    public void setRHead(String righthead) {
        this.righthead = righthead;
    }

    public String getRFoot() {
        return rightfoot;
    }

    public void setRFoot(String rightfoot) {
        this.rightfoot = rightfoot;
    }
    
    /**
     * The value is only stored; no method in this class acts on it.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }
    
    public boolean isChanged() {
        return changed;
    }

}
