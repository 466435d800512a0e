/*
 * Pairs a display label with a block number and acts as a Comparator that orders items by their
 * labels.
 */
import java.util.Comparator;

class IndexItem implements Comparator{
  
  String label;                 // display label
  int block;                    // block number
  
/////////////////////////////////////////
// Constructor
public
IndexItem(String lbl, int blk){

  label  = lbl;
  block  = blk;

}
/////////////////////////////////////////
// Compare
public int
compare(Object a, Object b){

  // String.compareTo orders labels by char value, so the order is case-sensitive. A non-IndexItem
  // argument or a null label throws.
  return ( ((IndexItem)a).getLabel().compareTo(((IndexItem)b).getLabel()) );

}
/////////////////////////////////////////
// Equal
public boolean
equal(Object a){

  return(true);

}
/////////////////////////////////////////
// getBlock no.
public int
getBlockNumber(){

  return(block);

}
///////////////////////////////////////////
// getLabel
  public String 
getLabel(){

  return(label);
  
}

} // end class
