/* Stand-in for Unity's native runtime libil2cpp.so, which only the engine (the host) ships.
   It holds no code: the build compiles it into target/native/libil2cpp.so so that
   System.loadLibrary("il2cpp") finds a library built for this machine. */
