#!/bin/sh
# Starts the Pixabay stand-in (standin/PixabayStandIn.java) from the project root; prints the JVM settings a run needs.
cd "$(dirname "$0")/../.." && exec java stubs/server/standin/PixabayStandIn.java "${1:-target/standin/truststore.p12}"
