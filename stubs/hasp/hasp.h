/*
 * STAND-IN for the HASP licence dongle and its runtime. The real dongle is a device
 * and a licence service: it is not rebuilt here. This stand-in always refuses.
 */
#ifndef HASP_STANDIN_H
#define HASP_STANDIN_H

/* Feature names checked by com.torvatec.util.LicenseMgr. */
#define HASP_FEATURE_SUITE        0
#define HASP_FEATURE_DEMO         1
#define HASP_FEATURE_JTIPS        2
#define HASP_FEATURE_BLOCKEDLOG   3
#define HASP_FEATURE_THINBED      4

/* Logs in to the given feature; returns 0 when the licence is valid, else an error code. */
int hasp_check(int feature);

/* The text of the last refusal. */
const char *hasp_error_text(void);

#endif
