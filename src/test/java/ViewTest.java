import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ViewTest extends Harness {

	@Test
	public void showsStatementsIndentedByLevel() throws Exception {
		outline("one", "  child", "    grandchild", "two");
		assertEquals("one|child|grandchild|two|", shown());
	}
}
