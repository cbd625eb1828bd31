/* Stand-in for the vendor's libRmcarStreamParser: its format is unknown, so it splits a plain
   H.264 Annex-B stream into access units (annexb.c). */
#include "annexb.h"

AB_PLAIN(RmcarStreamParser)
