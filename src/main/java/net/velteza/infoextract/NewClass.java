/*
 * Prints a space-padded string with its leading and trailing whitespace trimmed.
 */
package net.velteza.infoextract;

public class NewClass {

	public static void main(String[] args) throws Exception {
		String str ="            aa              ";
		System.out.println(str.trim());		

	}

}
