/* Stand-in helper of the two native libraries: every path they open gets $XTION_DEVICE_ROOT put before it. */
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>

static int open_under_root(const char *path, int flags)
{
	char full[4096];
	const char *root = getenv("XTION_DEVICE_ROOT");
	snprintf(full, sizeof full, "%s%s", root ? root : "", path);
	return open(full, flags, 0666);
}
