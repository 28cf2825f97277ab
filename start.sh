#!/bin/sh
# Starts Security under Robolectric with the stand-ins of stubs/ and prints what the screen shows.
# Usage: ./start.sh [activity]   e.g. ./start.sh .view.FireWallView   (default: org.solvivan.av.view.MainView)
cd "$(dirname "$0")" || exit 2
exec mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dactivity="${1:-org.solvivan.av.view.MainView}"
