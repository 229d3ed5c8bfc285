/* Stand-in for the videokit native library (not served); its functions come from the import helper. */
