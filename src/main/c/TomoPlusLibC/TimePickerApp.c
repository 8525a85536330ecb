/*
 * Natives of com.torvatec.tomoplus.timepicker.TimePickerApp: SEG-2 to SEG-Y.
 *
 * seg2segy(SEG-2 file, segyType, OUT SEG-Y file): segyType is the SEG-Y sample format written,
 * 1 = IBM float, otherwise 5 = IEEE float. SEG-2 (either byte order, told by the block ID
 * 0x3a55): file descriptor (trace pointers at byte 32, then strings), per trace a descriptor
 * (ID 0x4422, block size, data size, samples, data format 1 int16 / 2 int32 / 4 float32 /
 * 5 float64, strings) followed by the data; the 20-bit packed format 3 is refused with a
 * message. From the strings: SAMPLE_INTERVAL (s), DELAY (s), RECEIVER_LOCATION,
 * SOURCE_LOCATION (first number = x, also read from the file descriptor), CHANNEL_NUMBER,
 * SHOT_SEQUENCE_NUMBER.
 * SEG-Y: 3200-byte EBCDIC text header, 400-byte binary header (interval us at 3216, samples
 * at 3220, format at 3224, revision 1), per trace a 240-byte header (trace numbers at 0, 4,
 * field record 8, channel 12, trace id 28 = 1, offset 36, coordinate scalar 70 = -100, source x
 * 72, receiver x 80, delay ms 108, samples 114, interval us 116) and the samples, big-endian.
 */
#include "tp_common.h"
#include <stdint.h>

static char sg_err[TP_ERRLEN] = "";

JNIEXPORT jstring JNICALL Java_com_torvatec_tomoplus_timepicker_TimePickerApp_getErrorMessage
    (JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, sg_err);
}

static int sg_le;       /* SEG-2 file is little-endian */

static uint32_t sg_u(const unsigned char *p, int n)
{
    uint32_t v = 0;
    int i;
    if (sg_le)
        for (i = n - 1; i >= 0; i--) v = v << 8 | p[i];
    else
        for (i = 0; i < n; i++) v = v << 8 | p[i];
    return v;
}

/* value of the first number after keyword in the SEG-2 strings p[0..n) (returns 1 if found) */
static int sg_key(const unsigned char *p, int n, const char *key, double *val)
{
    int off = 0, kl = (int) strlen(key);
    while (off + 2 < n) {
        int next = (int) sg_u(p + off, 2);
        const char *s = (const char *) p + off + 2;
        int len = (next > 2 ? next : n - off) - 2, i;
        if (next == 0) break;
        if (len > n - off - 2) len = n - off - 2;
        for (i = 0; i < len && s[i] == ' '; i++) ;
        if (len - i > kl && strncmp(s + i, key, kl) == 0 && (s[i + kl] == ' ' || s[i + kl] == '\t')) {
            char buf[128];
            int m = len - i - kl < 127 ? len - i - kl : 127;
            memcpy(buf, s + i + kl, m);
            buf[m] = 0;
            *val = strtod(buf, NULL);
            return 1;
        }
        off += next;
    }
    return 0;
}

static void sg_be4(unsigned char *p, uint32_t v)
{
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static void sg_be2(unsigned char *p, int v)
{
    p[0] = (v >> 8) & 0xff; p[1] = v & 0xff;
}

/* IEEE float -> IBM System/360 single precision */
static uint32_t sg_ibm(float f)
{
    uint32_t sign = 0, frac;
    int exp = 0;
    double d = f;
    if (d == 0 || !isfinite(d)) return 0;
    if (d < 0) { sign = 0x80000000u; d = -d; }
    exp = 64;
    while (d >= 1.0) { d /= 16.0; exp++; }
    while (d < 1.0 / 16.0) { d *= 16.0; exp--; }
    if (exp < 0) return 0;
    if (exp > 127) return sign | 0x7fffffffu;
    frac = (uint32_t) (d * 16777216.0 + 0.5);
    if (frac >= 0x1000000u) { frac >>= 4; exp++; }
    return sign | (uint32_t) exp << 24 | frac;
}

JNIEXPORT jint JNICALL Java_com_torvatec_tomoplus_timepicker_TimePickerApp_seg2segy
    (JNIEnv *env, jclass cls, jstring jin, jint segyType, jstring jout)
{
    char *fin = tp_jstr(env, jin), *fout = tp_jstr(env, jout);
    FILE *f = NULL, *o = NULL;
    unsigned char *buf = NULL, hdr[3600], th[240];
    long size;
    int ret = 1, ntr, ptrsize, i, k, fmt = segyType == 1 ? 1 : 5, ns0 = -1, dtus0 = 0;
    uint32_t *ptr = NULL;
    double fileSrc = 0, shotNo = 1;

    sg_err[0] = 0;
    if (fin == NULL || (f = fopen(fin, "rb")) == NULL) {
        snprintf(sg_err, TP_ERRLEN, "Can not open SEG-2 file %s", fin ? fin : "(null)");
        goto done;
    }
    fseek(f, 0, SEEK_END);
    size = ftell(f);
    fseek(f, 0, SEEK_SET);
    if (size < 32) {
        snprintf(sg_err, TP_ERRLEN, "%s is too short for a SEG-2 file", fin);
        goto done;
    }
    buf = (unsigned char *) malloc(size);
    if (fread(buf, 1, size, f) != (size_t) size) {
        snprintf(sg_err, TP_ERRLEN, "Error reading %s", fin);
        goto done;
    }
    if (buf[0] == 0x55 && buf[1] == 0x3a) sg_le = 1;
    else if (buf[0] == 0x3a && buf[1] == 0x55) sg_le = 0;
    else {
        snprintf(sg_err, TP_ERRLEN, "%s is not a SEG-2 file (block ID %02x%02x)", fin, buf[0], buf[1]);
        goto done;
    }
    ptrsize = (int) sg_u(buf + 4, 2);
    ntr = (int) sg_u(buf + 6, 2);
    if (ntr <= 0 || 32 + ntr * 4 > size || ptrsize < ntr * 4) {
        snprintf(sg_err, TP_ERRLEN, "%s: bad trace pointer block (%d traces)", fin, ntr);
        goto done;
    }
    ptr = (uint32_t *) malloc(sizeof(uint32_t) * ntr);
    for (i = 0; i < ntr; i++) ptr[i] = sg_u(buf + 32 + 4 * i, 4);
    {
        int so = 32 + ptrsize, se = (int) ptr[0] < size ? (int) ptr[0] : (int) size;
        if (so < se) {
            sg_key(buf + so, se - so, "SOURCE_LOCATION", &fileSrc);
            sg_key(buf + so, se - so, "SHOT_SEQUENCE_NUMBER", &shotNo);
        }
    }
    if (fout == NULL || (o = fopen(fout, "wb")) == NULL) {
        snprintf(sg_err, TP_ERRLEN, "Can not create SEG-Y file %s", fout ? fout : "(null)");
        goto done;
    }
    /* headers are written once the first trace tells the sampling */
    memset(hdr, 0, sizeof(hdr));
    for (i = 0; i < 3200; i++) hdr[i] = 0x40;   /* EBCDIC blanks */
    {
        /* "C 1 CONVERTED FROM SEG-2" in EBCDIC */
        static const char *txt = "C 1 CONVERTED FROM SEG-2";
        static const unsigned char up[26] = {0xc1,0xc2,0xc3,0xc4,0xc5,0xc6,0xc7,0xc8,0xc9,0xd1,
            0xd2,0xd3,0xd4,0xd5,0xd6,0xd7,0xd8,0xd9,0xe2,0xe3,0xe4,0xe5,0xe6,0xe7,0xe8,0xe9};
        for (i = 0; txt[i]; i++) {
            char ch = txt[i];
            hdr[i] = ch >= 'A' && ch <= 'Z' ? up[ch - 'A'] : ch >= '0' && ch <= '9' ?
                     (unsigned char) (0xf0 + ch - '0') : ch == '-' ? 0x60 : 0x40;
        }
    }
    for (i = 0; i < ntr; i++) {
        const unsigned char *d = buf + ptr[i];
        int bsize, dsize, ns, code, dtus;
        double dt = 0, delay = 0, rx = 0, sx = fileSrc, chan = i + 1;
        float *s;
        if ((long) ptr[i] + 32 > size || sg_u(d, 2) != 0x4422) {
            snprintf(sg_err, TP_ERRLEN, "%s: trace %d has no trace descriptor", fin, i + 1);
            goto done;
        }
        bsize = (int) sg_u(d + 2, 2);
        dsize = (int) sg_u(d + 4, 4);
        ns = (int) sg_u(d + 8, 4);
        code = d[12];
        if ((long) ptr[i] + bsize + dsize > size || ns < 0) {
            snprintf(sg_err, TP_ERRLEN, "%s: trace %d is cut short", fin, i + 1);
            goto done;
        }
        sg_key(d + 32, bsize - 32, "SAMPLE_INTERVAL", &dt);
        sg_key(d + 32, bsize - 32, "DELAY", &delay);
        sg_key(d + 32, bsize - 32, "RECEIVER_LOCATION", &rx);
        sg_key(d + 32, bsize - 32, "SOURCE_LOCATION", &sx);
        sg_key(d + 32, bsize - 32, "CHANNEL_NUMBER", &chan);
        if (!(dt > 0)) {
            snprintf(sg_err, TP_ERRLEN, "%s: trace %d has no SAMPLE_INTERVAL", fin, i + 1);
            goto done;
        }
        dtus = (int) floor(dt * 1e6 + 0.5);
        if (ns0 < 0) {
            ns0 = ns;
            dtus0 = dtus;
            sg_be2(hdr + 3200 + 12, ntr);           /* traces per record */
            sg_be2(hdr + 3200 + 16, dtus0);
            sg_be2(hdr + 3200 + 20, ns0);
            sg_be2(hdr + 3200 + 24, fmt);
            sg_be2(hdr + 3200 + 26, 1);             /* CDP fold */
            sg_be2(hdr + 3200 + 54, 1);             /* measurement system: metres */
            sg_be2(hdr + 3200 + 300, 0x0100);       /* revision 1 */
            sg_be2(hdr + 3200 + 302, 1);            /* fixed trace length */
            if (fwrite(hdr, 1, 3600, o) != 3600) goto werr;
        }
        s = (float *) calloc(ns > 0 ? ns : 1, sizeof(float));
        {
            const unsigned char *p = d + bsize;
            for (k = 0; k < ns; k++) {
                switch (code) {
                case 1: s[k] = (float) (int16_t) sg_u(p + 2 * k, 2); break;
                case 2: s[k] = (float) (int32_t) sg_u(p + 4 * k, 4); break;
                case 4: { uint32_t u = sg_u(p + 4 * k, 4); memcpy(&s[k], &u, 4); } break;
                case 5: {
                    uint64_t u = (uint64_t) sg_u(p + 8 * k + (sg_le ? 4 : 0), 4) << 32 |
                                 sg_u(p + 8 * k + (sg_le ? 0 : 4), 4);
                    double v;
                    memcpy(&v, &u, 8);
                    s[k] = (float) v;
                } break;
                default:
                    free(s);
                    snprintf(sg_err, TP_ERRLEN, "%s: trace %d has data format %d, which is not converted", fin, i + 1, code);
                    goto done;
                }
            }
        }
        memset(th, 0, sizeof(th));
        sg_be4(th + 0, i + 1);
        sg_be4(th + 4, i + 1);
        sg_be4(th + 8, (uint32_t) (int) shotNo);
        sg_be4(th + 12, (uint32_t) (int) chan);
        sg_be2(th + 28, 1);
        sg_be4(th + 36, (uint32_t) (int) floor(rx - sx + 0.5));
        sg_be2(th + 68, 1);
        sg_be2(th + 70, -100);
        sg_be4(th + 72, (uint32_t) (int) floor(sx * 100 + 0.5));
        sg_be4(th + 80, (uint32_t) (int) floor(rx * 100 + 0.5));
        sg_be2(th + 88, 1);
        sg_be2(th + 108, (int) floor(delay * 1000 + 0.5));
        sg_be2(th + 114, ns0);
        sg_be2(th + 116, dtus0);
        if (fwrite(th, 1, 240, o) != 240) { free(s); goto werr; }
        for (k = 0; k < ns0; k++) {
            unsigned char b[4];
            float v = k < ns ? s[k] : 0.0f;
            uint32_t u;
            if (fmt == 1) u = sg_ibm(v);
            else memcpy(&u, &v, 4);
            sg_be4(b, u);
            if (fwrite(b, 1, 4, o) != 4) { free(s); goto werr; }
        }
        free(s);
    }
    if (fclose(o) != 0) {
        o = NULL;
        goto werr;
    }
    o = NULL;
    ret = 0;
    goto done;
werr:
    snprintf(sg_err, TP_ERRLEN, "Error writing SEG-Y file %s", fout);
done:
    if (f != NULL) fclose(f);
    if (o != NULL) fclose(o);
    free(buf);
    free(ptr);
    free(fin);
    free(fout);
    return ret;
}
