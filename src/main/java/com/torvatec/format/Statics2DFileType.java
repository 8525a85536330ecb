package com.torvatec.format;

/**
* This type represents the type of a statics correction.
*/
public class Statics2DFileType {

	/** File type of static correction: TOMOPLUS */
	public static final int TOMOPLUS = 1;
	public static final int PROMAX = 2;

	/**
	 * labels and values are parallel: index i pairs a label with its value, so a new type needs an
	 * entry in both, in the same position.
	 */
	private static final String labels[] = {"TOMO+", "ProMax"};
	private static final int values[] = {TOMOPLUS, PROMAX};

	/** The number of trace location file type. */
	public static final int TYPE_COUNT = values.length;
	private static Statics2DFileType objs[] = null;

	/** The label of this trace location file type. */
	private String label;
	/** The value of this trace location file type. */
	private int value;

	/**
	 * Constructs and initializes a trace location file type based on its type value.
	 * @param typeValue trace location file type value
	 * @throws IllegalArgumentException Auxiliary exception
	 */
	public Statics2DFileType(int typeValue) throws IllegalArgumentException{
		int i;
		// i reaches TYPE_COUNT only when no value matched.
		for (i = 0; i < TYPE_COUNT; i++){
			if (typeValue == values[i]){
				label = labels[i];
				break;
			}
		}
		if (i == TYPE_COUNT) throw new IllegalArgumentException();
		value = typeValue;
	}

	/**
	 * Constructs and initializes a trace location file type based on its label and value.
	 * This method is called in <tt>getTypes()</tt> method.
	 * @param label trace location file type label.
	 * @param typevalue trace location file type value
	 */
	private Statics2DFileType(String label, int typevalue){
		this.label = label;
		this.value = typevalue;
	}

	/**
	 * Compare two trace location file type.
	 * @param type the file type to compares to this
	 * @return true if two trace location file type have the same type value
	 */
	public boolean equals(Statics2DFileType type){
		// Overloads rather than overrides equals(Object), so collections and equals(Object) still
		// compare identity; a null argument throws.
		if (this.value == type.value) return true;
		else return false;
	}

	/**
	 * Returns the index of this trace location file type.
	 * @param type the file type to get index
	 * @return the index of trace location file type
	 */
	public static int getIndex(Statics2DFileType type){
		// Falls back to 0, the TOMOPLUS index, when no value matches.
		int index = 0;
		for (int i = 0; i < TYPE_COUNT; i++){
			if (type.value == values[i]){
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns all trace location file types
	 * @return all trace location file types
	 */
	public static final Statics2DFileType[] getTypes(){
		// Built once and the same array is returned on every call, so a change made by one caller
		// is seen by all.
		if (objs != null) return objs;
		objs = new Statics2DFileType[TYPE_COUNT];
		for (int i = 0; i < TYPE_COUNT; i++)
			objs[i] = new Statics2DFileType(labels[i], values[i]);
		return objs;
	}


	/**
	 * Returns the type value of this trace location file type.
	 * @return type value
	 */
	public int getValue(){
		return value;
	}

	/**
	 * Returns the trace location file type label.
	 * @return the trace location file type label
	 */
	public String getLabel(){
		return label;
	}

	/**
	 * Returns the trace location file type label,
	 * which is used in <tt>JComboBox</tt>
	 * @return the trace location file label
	 */
	public String toString(){
		return label;
	}
}
