/* Stand-in for the SuperpoweredLibrary native library (not served); its functions come from the audio helper. */
