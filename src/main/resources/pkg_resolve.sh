#!/bin/ksh
#
# pkg_resolve.sh <java launcher>
#
# Run by tzupdater on Solaris once an update has been validated. It registers the time zone files
# that the update changed (lib/tzdb.dat*, lib/zi*) with the package that delivered the given java
# launcher, so that the package database agrees with the files of the runtime. It exits non-zero
# with a message on standard output, which tzupdater prints, when the argument is missing, the
# package tools are missing, or no package owns the launcher.

if [ $# -ne 1 ]; then
    print "usage: pkg_resolve.sh <java launcher>"
    exit 2
fi
java=$1

PATH=$PATH:/usr/sbin
for tool in pkgchk installf; do
    if ! whence $tool >/dev/null; then
        print "pkg_resolve.sh: $tool not found; the package database was not updated"
        exit 1
    fi
done

# the first package named after "Referenced by the following packages:"
pkg=$(pkgchk -l -p "$java" 2>/dev/null | awk '/^Referenced by/ { getline; print $1; exit }')
if [ -z "$pkg" ]; then
    print "pkg_resolve.sh: no package owns $java; the package database was not updated"
    exit 1
fi

lib=$(cd "$(dirname "$java")/../lib" && pwd) || exit 1
find "$lib"/tzdb.dat* "$lib"/zi* 2>/dev/null | while read -r path; do
    if [ -d "$path" ]; then
        installf "$pkg" "$path" d
    else
        installf "$pkg" "$path" f
    fi
done
installf -f "$pkg"
