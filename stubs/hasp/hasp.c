/*
 * STAND-IN for the HASP licence dongle and its runtime. The real dongle is a device
 * and a licence service: it is not rebuilt here. This stand-in always refuses, for
 * every feature, with a plain message. Nothing passes it.
 */
#include "hasp.h"

#define HASP_NO_KEY 7

static const char *last_error = "";

int hasp_check(int feature)
{
    (void)feature;
    last_error = "No licence key was found: this installation has the stand-in for the "
                 "licence dongle, which refuses every licence check.";
    return HASP_NO_KEY;
}

const char *hasp_error_text(void)
{
    return last_error;
}
