package n3;

public interface e_2 extends Cloneable {
	/**
	 * Returns an a0_2 from execute.
	 */
	public a0_2 execute();
}
