/*
 * Stand-in for the native library "pdf" (libpdf.so) that com.evnedor.lib.worker.WorkerPDF loads
 * for createPDF. The app's own library cannot be had; this one reads the note list WorkerPDF wrote
 * (a JSON array of JSON strings, each {"t": title or image path, "n": text or image marker}) and
 * hands the PDF writing to libharu (Debian's libhpdf): a page per note with a text note's title
 * and text, or a drawing's or photo's image (PNG or JPEG). The options: pageMode opens the PDF in
 * full screen, transition wipes from page to page, duration turns the pages every 5 seconds.
 * Returns 0 when the PDF was written.
 */
#include <jni.h>
#include <hpdf.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DRAWING "!@#$%^&*()_+d"
#define PHOTO "!@#$%^&*()_+p"
#define MARGIN 50
#define PAGE_SECONDS 5

struct options { int isPro, pageMode, transition, duration; };

static void on_error(HPDF_STATUS error_no, HPDF_STATUS detail_no, void *user_data) {
    fprintf(stderr, "libpdf: libharu error %04X (%u)\n", (unsigned) error_no, (unsigned) detail_no);
}

static void skip_ws(const char **p) {
    while (**p == ' ' || **p == '\n' || **p == '\r' || **p == '\t') (*p)++;
}

static void put_utf8(char **o, unsigned c) {
    if (c < 0x80) *(*o)++ = (char) c;
    else if (c < 0x800) { *(*o)++ = (char) (0xC0 | c >> 6); *(*o)++ = (char) (0x80 | (c & 0x3F)); }
    else if (c < 0x10000) {
        *(*o)++ = (char) (0xE0 | c >> 12); *(*o)++ = (char) (0x80 | ((c >> 6) & 0x3F));
        *(*o)++ = (char) (0x80 | (c & 0x3F));
    } else {
        *(*o)++ = (char) (0xF0 | c >> 18); *(*o)++ = (char) (0x80 | ((c >> 12) & 0x3F));
        *(*o)++ = (char) (0x80 | ((c >> 6) & 0x3F)); *(*o)++ = (char) (0x80 | (c & 0x3F));
    }
}

/* Reads the JSON string at *p (on its opening quote) into a new UTF-8 buffer. */
static char *parse_string(const char **p) {
    const char *s = *p + 1;
    char *out = malloc(strlen(s) + 1), *o = out;
    while (*s && *s != '"') {
        if (*s != '\\') { *o++ = *s++; continue; }
        s++;
        switch (*s) {
            case 'n': *o++ = '\n'; break;
            case 't': *o++ = '\t'; break;
            case 'r': *o++ = '\r'; break;
            case 'b': *o++ = '\b'; break;
            case 'f': *o++ = '\f'; break;
            case 'u': {
                unsigned c = 0;
                sscanf(s + 1, "%4x", &c);
                s += 4;
                if (c >= 0xD800 && c < 0xDC00 && s[1] == '\\' && s[2] == 'u') {
                    unsigned low = 0;
                    sscanf(s + 3, "%4x", &low);
                    c = 0x10000 + ((c - 0xD800) << 10) + (low - 0xDC00);
                    s += 6;
                }
                put_utf8(&o, c);
                break;
            }
            default: if (*s) *o++ = *s; /* \" \\ \/ */
        }
        if (*s) s++;
    }
    *o = 0;
    *p = *s ? s + 1 : s;
    return out;
}

/* Steps over one JSON value that is not read. */
static void skip_value(const char **p) {
    int depth = 0;
    do {
        skip_ws(p);
        if (**p == '"') free(parse_string(p));
        else if (**p == '{' || **p == '[') { depth++; (*p)++; }
        else if (**p == '}' || **p == ']') { if (depth == 0) return; depth--; (*p)++; }
        else if (**p == ',' || **p == ':') { if (depth == 0) return; (*p)++; }
        else if (**p) (*p)++;
    } while (**p && depth > 0);
}

/* Reads the object at *p (on its '{'): its "t" and "n" strings. */
static void parse_note(const char **p, char **t, char **n) {
    (*p)++;
    for (skip_ws(p); **p && **p != '}'; skip_ws(p)) {
        if (**p == ',') { (*p)++; continue; }
        if (**p != '"') { skip_value(p); continue; }
        char *key = parse_string(p);
        skip_ws(p);
        if (**p == ':') (*p)++;
        skip_ws(p);
        if (**p == '"' && (!strcmp(key, "t") || !strcmp(key, "n"))) {
            char **slot = key[0] == 't' ? t : n;
            free(*slot);
            *slot = parse_string(p);
        } else skip_value(p);
        free(key);
    }
    if (**p) (*p)++;
}

/* Text for the standard fonts (WinAnsiEncoding): Latin-1 characters kept, others shown as '?'. */
static char *to_latin1(const char *s) {
    char *out = malloc(strlen(s) + 1), *o = out;
    const unsigned char *u = (const unsigned char *) s;
    while (*u) {
        unsigned c = *u++;
        if (c >= 0x80) {
            int more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : 1;
            c &= more == 3 ? 0x07 : more == 2 ? 0x0F : 0x1F;
            for (; more > 0 && (*u & 0xC0) == 0x80; more--) c = c << 6 | (*u++ & 0x3F);
            if (c > 0xFF) c = '?';
        }
        if (c == '\t' || c == '\r') c = ' ';
        *o++ = (char) c;
    }
    *o = 0;
    return out;
}

static HPDF_Page new_page(HPDF_Doc pdf, const struct options *o) {
    HPDF_Page page = HPDF_AddPage(pdf);
    HPDF_Page_SetSize(page, HPDF_PAGE_SIZE_A4, HPDF_PAGE_PORTRAIT);
    if (o->transition || o->duration) {
        HPDF_Page_SetSlideShow(page, o->transition ? HPDF_TS_WIPE_LEFT : HPDF_TS_REPLACE,
                               PAGE_SECONDS, 1);
        /* Without the duration option the reader turns the pages itself. */
        if (!o->duration) HPDF_Dict_RemoveElement(page, "Dur");
    }
    return page;
}

static void render_text(HPDF_Doc pdf, HPDF_Font font, const struct options *o,
                        const char *title, const char *text) {
    HPDF_Page page = new_page(pdf, o);
    HPDF_REAL width = HPDF_Page_GetWidth(page) - 2 * MARGIN;
    HPDF_REAL y = HPDF_Page_GetHeight(page) - MARGIN - 18;
    char *line = to_latin1(title);
    HPDF_Page_BeginText(page);
    HPDF_Page_SetFontAndSize(page, font, 18);
    HPDF_Page_TextOut(page, MARGIN, y, line);
    free(line);
    HPDF_Page_SetFontAndSize(page, font, 12);
    y -= 30;
    char *body = to_latin1(text), *rest = body;
    while (*rest) {
        char *end = strchr(rest, '\n');
        if (end) *end = 0;
        do {
            if (y < MARGIN) {
                HPDF_Page_EndText(page);
                page = new_page(pdf, o);
                HPDF_Page_BeginText(page);
                HPDF_Page_SetFontAndSize(page, font, 12);
                y = HPDF_Page_GetHeight(page) - MARGIN - 12;
            }
            HPDF_UINT n = HPDF_Page_MeasureText(page, rest, width, HPDF_TRUE, NULL);
            if (n == 0) n = HPDF_Page_MeasureText(page, rest, width, HPDF_FALSE, NULL);
            if (n == 0 && *rest) n = 1;
            char keep = rest[n];
            rest[n] = 0;
            HPDF_Page_TextOut(page, MARGIN, y, rest);
            rest[n] = keep;
            rest += n;
            while (*rest == ' ') rest++;
            y -= 16;
        } while (*rest);
        if (!end) break;
        rest = end + 1;
        y -= 4;
    }
    HPDF_Page_EndText(page);
    free(body);
}

/* A page with the image scaled to fit inside the margins; a file that cannot be read adds none. */
static void render_image(HPDF_Doc pdf, const struct options *o, const char *path) {
    unsigned char magic[2] = {0, 0};
    FILE *f = fopen(path, "rb");
    if (!f) return;
    size_t got = fread(magic, 1, 2, f);
    fclose(f);
    HPDF_Image image = NULL;
    if (got == 2 && magic[0] == 0x89 && magic[1] == 'P') image = HPDF_LoadPngImageFromFile(pdf, path);
    else if (got == 2 && magic[0] == 0xFF && magic[1] == 0xD8) image = HPDF_LoadJpegImageFromFile(pdf, path);
    if (!image) { HPDF_ResetError(pdf); return; }
    HPDF_Page page = new_page(pdf, o);
    HPDF_REAL w = HPDF_Image_GetWidth(image), h = HPDF_Image_GetHeight(image);
    HPDF_REAL boxW = HPDF_Page_GetWidth(page) - 2 * MARGIN, boxH = HPDF_Page_GetHeight(page) - 2 * MARGIN;
    HPDF_REAL scale = boxW / w < boxH / h ? boxW / w : boxH / h;
    HPDF_Page_DrawImage(page, image, MARGIN, HPDF_Page_GetHeight(page) - MARGIN - h * scale,
                        w * scale, h * scale);
}

static int create_pdf(const char *outputFile, const char *dataPath, const struct options *o) {
    FILE *f = fopen(dataPath, "rb");
    if (!f) return 1;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *data = malloc(size + 1);
    data[fread(data, 1, size, f)] = 0;
    fclose(f);

    HPDF_Doc pdf = HPDF_New(on_error, NULL);
    if (!pdf) { free(data); return 2; }
    HPDF_Font font = HPDF_GetFont(pdf, "Helvetica", "WinAnsiEncoding");
    if (o->pageMode) HPDF_SetPageMode(pdf, HPDF_PAGE_MODE_FULL_SCREEN);

    const char *p = data;
    /* Each note is an object, or a string holding one; brackets and commas between are passed. */
    while (*p) {
        char *t = NULL, *n = NULL;
        skip_ws(&p);
        if (*p == '{') parse_note(&p, &t, &n);
        else if (*p == '"') {
            char *inner = parse_string(&p);
            const char *q = inner;
            skip_ws(&q);
            if (*q == '{') parse_note(&q, &t, &n);
            free(inner);
        } else if (*p) p++;
        if (t || n) {
            if (n && (!strcmp(n, DRAWING) || !strcmp(n, PHOTO))) {
                /* Drawings and photos go into the PDF in the pro app only. */
                if (o->isPro && t) render_image(pdf, o, t);
            } else render_text(pdf, font, o, t ? t : "", n ? n : "");
        }
        free(t);
        free(n);
    }
    free(data);
    /* A list with nothing to show gives no PDF. */
    int result = HPDF_GetCurrentPage(pdf) ? (HPDF_SaveToFile(pdf, outputFile) == HPDF_OK ? 0 : 3) : 4;
    HPDF_Free(pdf);
    return result;
}

JNIEXPORT jint JNICALL Java_com_evnedor_lib_worker_WorkerPDF_createPDF(
        JNIEnv *env, jobject thiz, jstring outputFile, jstring sdPath, jint isPro, jint pageMode,
        jint transition, jint duration) {
    if (!outputFile || !sdPath) return 5;
    const char *out = (*env)->GetStringUTFChars(env, outputFile, NULL);
    const char *data = (*env)->GetStringUTFChars(env, sdPath, NULL);
    struct options o = { isPro, pageMode, transition, duration };
    int result = create_pdf(out, data, &o);
    (*env)->ReleaseStringUTFChars(env, outputFile, out);
    (*env)->ReleaseStringUTFChars(env, sdPath, data);
    return result;
}
