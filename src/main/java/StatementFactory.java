final class StatementFactory {

/* Create a statement from the anchor block */

  public static Statement make(Doc d, int anchor, Options opts) {
    StatementBlock sb = d.getStatementBlock(anchor);
    // isText and isImage test the same bit as opposites, so the null branch is never reached.
    if (sb.isText())
      return new TextStatement(d, anchor, opts);
    else if (sb.isImage())
      return new ImageStatement(d, anchor, opts);
    else
      return null;
  }

/* make() a new statement (makes the block) using options */

  public static Statement make(Doc d, Options opts, boolean isimage) {
    StatementBlock sb = d.getStatementBlock();
    int block = sb.getBlockNumber();

    // The kind follows isimage. The new block's IMAGE flag is not set here.
    if (isimage)
      return new ImageStatement(d, block, opts);
    else
      return new TextStatement(d, block, opts);
  }

/* make() a new statement from the anchor block */

  public static Statement make(Doc d, int anchor) {
    return new TextStatement(d, anchor);
  }

/* make() a new statement (makes the block) using default options */

  public static Statement make(Doc d) {
    return new TextStatement(d, d.getStatementBlock().getBlockNumber());
  }

}


/*******************************************************************************
 * Local Variables:
 * c-file-style: "java"
 * End:
 ******************************************************************************/
