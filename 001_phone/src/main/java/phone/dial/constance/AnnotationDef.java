/*
 * Sentinel constants: an integer of -1 and an empty string.
 */
package phone.dial.constance;

public class AnnotationDef {

	/*
	 * Hybrid 注入定义
	 */
	public static final int NO_ID = -1;
	public static final String EMPTY = "";
}
