package com.ibm.jac;

/**
 *  This class defines the release specific aspects of a Jac Library
 *
 *
 */

public class Version
{
 private static final String CLASS_NAME = Version.class.getName();
 public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
		+ "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
		+ "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

private static final String revision = " @(#)" + "88" + "  " + "1.19" + "  "
		+ "src/java/com/ibm/jac/Version.in" + ", " + "hc" + ", " + "scm5112"
		+ ", " + "080821a" + "  " + "8/21/08" + "  " + "04:11:31" + " ";

  private static final int s_VERSION = 5;
  private static final int s_RELEASE = 1;
  private static final int s_MODIFICATION = 1;
  private static final int s_FIX = 52;
  private static final String s_VRMF = String.valueOf(s_VERSION)
      + "." + String.valueOf(s_RELEASE)
      + "." + String.valueOf(s_MODIFICATION)
      + "." + String.valueOf(s_FIX);
  private static final String s_CMVCINFO = "080922a";
  
 /*****************************************************************/
 /*                                                               */
 /*  Public class data                                            */
 /*             JAC                                               */
 /*                 Instance of the Version class.                */
 /*                 This can be used to retrieve version related  */
 /*                 information for the JAC library currently being*/
 /*                 used                                           */
 /*                                                               */
 /*****************************************************************/
 public static final Version JAC = new Version();

  /**
    * Version
    * @return int  version
    */
  public int getVersion() { return s_VERSION;  }

  /**
    * Release
    * @return int
    */
  public int getRelease() { return s_RELEASE;  }

  /**
    * Modification
    * @return int
    */
  public int getModification() { return s_MODIFICATION; }

  /**
    * Fix
    * @return Fix number
    */
  public int getFix() { return s_FIX; }

  /**
   * Returns the VRMF string
   * @return A formatted string: version.release.modification.fix
   */
  public String getBuildInfo()
  { return s_VRMF; }

  /**
   * Returns the CMVC definition of the instance
   * @return The formatted CMVC string reflecting the build
   */
  public String getCMVCInfo()
  {
    return s_CMVCINFO;
  }

  public String toString() {
    return "IBM SCM v" + getBuildInfo() + " build-" + getCMVCInfo();
  }

  /**
   * Main Method - prints the version information to stderr
   * @param args
   */
  public static void main(String[] args) {
	  // Prints through toString, so the output is the same text that toString returns.
	  System.err.println(JAC);
  }

}
