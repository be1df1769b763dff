/*
 * Opens the file named by the first argument with NetCDF-Java and prints its structure
 * description.
 */
package renroNor;

import ucar.nc2.NetcdfFile;

public class getMetaNETCDF {
	public static void main(String[] args) {
		try {
			NetcdfFile ncf = NetcdfFile.open(args[0]);
			System.out.println(ncf);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}	
}
