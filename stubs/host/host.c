/*
 * Stand-in for the host program (native, not in this repository): a JNI library that implements
 * the `native` methods of the in-build classes. It keeps the host's state in memory: frames (the
 * current one is the dataset), value labels, macros (globals, c(), s(), locals), matrices, the
 * Break flag and the output buffer. Display goes to standard output, errors to standard error.
 * Resource strings are their keys. Running a command prints it and returns 0.
 * Built by the Maven build with gcc; host.Launcher loads it.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define J(cls, m) JNICALL Java_com_fendanex_##cls##_##m
#define SFI(cls, m) JNICALL Java_com_fendanex_sfi_##cls##_##m

/* ---------------------------------------------------------------- strings */

static char *dupn(const char *s, size_t n) {
	char *p = malloc(n + 1);
	memcpy(p, s, n);
	p[n] = 0;
	return p;
}

static char *sdup(const char *s) { return dupn(s, strlen(s)); }

/* a Java string as malloc'd (modified) UTF-8; "" for null */
static char *jstr(JNIEnv *env, jstring s) {
	if (s == NULL) return sdup("");
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = sdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

/* UTF-8 bytes from Java; the arrays carry trailing zero bytes, so stop at the first zero */
static char *ustr(JNIEnv *env, jbyteArray b) {
	if (b == NULL) return sdup("");
	jsize n = (*env)->GetArrayLength(env, b);
	jbyte *p = (*env)->GetByteArrayElements(env, b, NULL);
	jsize len = 0;
	while (len < n && p[len] != 0) len++;
	char *r = dupn((const char *)p, len);
	(*env)->ReleaseByteArrayElements(env, b, p, JNI_ABORT);
	return r;
}

static jstring newstr(JNIEnv *env, const char *s) { return s ? (*env)->NewStringUTF(env, s) : NULL; }

static jobjectArray strarray(JNIEnv *env, char **v, int n) {
	jclass sc = (*env)->FindClass(env, "java/lang/String");
	jobjectArray a = (*env)->NewObjectArray(env, n, sc, NULL);
	for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, a, i, newstr(env, v[i]));
	return a;
}

/* ---------------------------------------------------------------- missing values */

#define MISS_BASE 0x7fe0000000000000ULL
#define MISS_STEP 0x0000010000000000ULL
#define LONG_MISS 2147483621

static double bits2d(uint64_t u) { double d; memcpy(&d, &u, 8); return d; }
static uint64_t d2bits(double d) { uint64_t u; memcpy(&u, &d, 8); return u; }
static double missval(int k) { return bits2d(MISS_BASE + (uint64_t)k * MISS_STEP); }
static int ismiss(double d) { return d >= missval(0); }
static int missoff(double d) {
	if (!ismiss(d)) return -1;
	uint64_t k = (d2bits(d) - MISS_BASE) / MISS_STEP;
	return k > 26 ? 26 : (int)k;
}

/* ---------------------------------------------------------------- output */

static int echo = 1;
static char *outbuf = NULL;
static size_t outlen = 0;

static void out(FILE *f, const char *s) {
	if (echo || f == stderr) { fputs(s, f); fflush(f); }
	size_t n = strlen(s);
	outbuf = realloc(outbuf, outlen + n + 1);
	memcpy(outbuf + outlen, s, n + 1);
	outlen += n;
}

static int breakflag = 0;

/* ---------------------------------------------------------------- macros */

typedef struct { char *kind; char *name; char *value; } Macro;
static Macro *macros = NULL;
static int nmacros = 0;

static Macro *findmacro(const char *kind, const char *name) {
	for (int i = 0; i < nmacros; i++)
		if (!strcmp(macros[i].kind, kind) && !strcmp(macros[i].name, name)) return &macros[i];
	return NULL;
}

static void setmacro(const char *kind, const char *name, const char *value) {
	Macro *m = findmacro(kind, name);
	if (m == NULL) {
		macros = realloc(macros, (nmacros + 1) * sizeof(Macro));
		m = &macros[nmacros++];
		m->kind = sdup(kind);
		m->name = sdup(name);
		m->value = NULL;
	}
	free(m->value);
	m->value = sdup(value);
}

static const char *cvalue(const char *name) {
	static char buf[4096];
	Macro *m = findmacro("c", name);
	if (m) return m->value;
	if (!strcmp(name, "minlong")) return "-2147483647";
	if (!strcmp(name, "maxlong")) return "2147483620";
	if (!strcmp(name, "pwd")) return getcwd(buf, sizeof buf) ? buf : "";
	if (!strcmp(name, "os")) return "Unix";
	if (!strcmp(name, "stata_version") || !strcmp(name, "version")) return "17";
	if (!strcmp(name, "console")) return "console";
	if (!strcmp(name, "httpproxy") || !strcmp(name, "httpproxyauth")) return "off";
	return "";
}

/* global by name; c(x) and s(x) name the c() and s() classes */
static const char *getglobal(const char *name, int type) {
	size_t n = strlen(name);
	char inner[256];
	if (type == 0 && n > 3 && name[1] == '(' && name[n - 1] == ')' && n - 3 < sizeof inner &&
	    (name[0] == 'c' || name[0] == 's')) {
		memcpy(inner, name + 2, n - 3);
		inner[n - 3] = 0;
		return getglobal(inner, name[0] == 'c' ? 5 : 6);
	}
	if (type == 5) return cvalue(name);
	Macro *m = findmacro(type == 6 ? "s" : "g", name);
	return m ? m->value : "";
}

JNIEXPORT jstring SFI(Macro, getGlobal__Ljava_lang_String_2)(JNIEnv *env, jclass c, jstring name) {
	char *n = jstr(env, name);
	jstring r = newstr(env, getglobal(n, 0));
	free(n);
	return r;
}

JNIEXPORT jstring SFI(Macro, getGlobal__Ljava_lang_String_2I)(JNIEnv *env, jclass c, jstring name, jint type) {
	char *n = jstr(env, name);
	jstring r = newstr(env, getglobal(n, type));
	free(n);
	return r;
}

static jint putglobal(JNIEnv *env, jstring name, jstring value, int type) {
	char *n = jstr(env, name), *v = jstr(env, value);
	setmacro(type == 5 ? "c" : type == 6 ? "s" : "g", n, v);
	free(n);
	free(v);
	return 0;
}

JNIEXPORT jint SFI(Macro, setGlobal__Ljava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jclass c, jstring name, jstring value) {
	return putglobal(env, name, value, 0);
}

JNIEXPORT jint SFI(Macro, setGlobal__Ljava_lang_String_2Ljava_lang_String_2I)(JNIEnv *env, jclass c, jstring name, jstring value, jint type) {
	return putglobal(env, name, value, type);
}

JNIEXPORT jstring SFI(Macro, getLocal)(JNIEnv *env, jclass c, jstring name) {
	char *n = jstr(env, name);
	Macro *m = findmacro("l", n);
	free(n);
	return newstr(env, m ? m->value : "");
}

JNIEXPORT void JNICALL Java_host_Launcher_setLocal(JNIEnv *env, jclass c, jstring name, jstring value) {
	char *n = jstr(env, name), *v = jstr(env, value);
	setmacro("l", n, v);
	free(n);
	free(v);
}

JNIEXPORT void JNICALL Java_host_Launcher_setBreak(JNIEnv *env, jclass c) { breakflag = 1; }

/* ---------------------------------------------------------------- matrices */

typedef struct { char *name; int rows, cols; double *v; char **rn, **cn; } Mat;
static Mat *mats = NULL;
static int nmats = 0;

static Mat *findmat(JNIEnv *env, jstring name) {
	char *n = jstr(env, name);
	Mat *r = NULL;
	for (int i = 0; i < nmats; i++)
		if (!strcmp(mats[i].name, n)) r = &mats[i];
	free(n);
	return r;
}

static char **jstrs(JNIEnv *env, jobjectArray a, int n) {
	char **v = calloc(n > 0 ? n : 1, sizeof(char *));
	for (int i = 0; i < n; i++) v[i] = jstr(env, (*env)->GetObjectArrayElement(env, a, i));
	return v;
}

JNIEXPORT void JNICALL Java_host_Launcher_defineMatrix(JNIEnv *env, jclass c, jstring name, jint rows, jint cols,
		jobjectArray rn, jobjectArray cn, jdoubleArray values) {
	Mat *m = findmat(env, name);
	if (m == NULL) {
		mats = realloc(mats, (nmats + 1) * sizeof(Mat));
		m = &mats[nmats++];
		m->name = jstr(env, name);
	}
	m->rows = rows;
	m->cols = cols;
	m->v = malloc(sizeof(double) * rows * cols);
	(*env)->GetDoubleArrayRegion(env, values, 0, rows * cols, m->v);
	m->rn = jstrs(env, rn, rows);
	m->cn = jstrs(env, cn, cols);
}

JNIEXPORT jdoubleArray SFI(Matrix, getMatrix)(JNIEnv *env, jclass c, jstring name) {
	Mat *m = findmat(env, name);
	if (m == NULL) return NULL;
	jdoubleArray a = (*env)->NewDoubleArray(env, m->rows * m->cols);
	(*env)->SetDoubleArrayRegion(env, a, 0, m->rows * m->cols, m->v);
	return a;
}

JNIEXPORT jint SFI(Matrix, getMatrixRow)(JNIEnv *env, jclass c, jstring name) {
	Mat *m = findmat(env, name);
	return m ? m->rows : -111;
}

JNIEXPORT jint SFI(Matrix, getMatrixCol)(JNIEnv *env, jclass c, jstring name) {
	Mat *m = findmat(env, name);
	return m ? m->cols : -111;
}

JNIEXPORT jobjectArray SFI(Matrix, getMatrixRowNames)(JNIEnv *env, jclass c, jstring name) {
	Mat *m = findmat(env, name);
	return m ? strarray(env, m->rn, m->rows) : NULL;
}

JNIEXPORT jobjectArray SFI(Matrix, getMatrixColNames)(JNIEnv *env, jclass c, jstring name) {
	Mat *m = findmat(env, name);
	return m ? strarray(env, m->cn, m->cols) : NULL;
}

/* ---------------------------------------------------------------- formats */

/* a value in a Stata display format such as %9.0g, %8.2f, %10.3e, %12.0fc; leading blanks trimmed */
static void fmtvalue(double v, const char *fmt, char *buf, size_t size) {
	if (ismiss(v)) {
		int k = missoff(v);
		if (k == 0) snprintf(buf, size, ".");
		else snprintf(buf, size, ".%c", 'a' + k - 1);
		return;
	}
	int w = 9, d = 0, comma = 0;
	char kind = 'g';
	const char *p = fmt;
	if (*p == '%') p++;
	while (*p == '-' || *p == '0' || *p == '~') p++;
	if (sscanf(p, "%d.%d", &w, &d) < 1) { w = 9; d = 0; }
	while (*p && strchr("0123456789.", *p)) p++;
	if (*p == 'f' || *p == 'g' || *p == 'e') kind = *p++;
	if (*p == 'c') comma = 1;
	char tmp[512];
	if (kind == 'f') snprintf(tmp, sizeof tmp, "%.*f", d, v);
	else if (kind == 'e') snprintf(tmp, sizeof tmp, "%.*e", d, v);
	else {
		int prec = d > 0 ? d : w - 1;
		do snprintf(tmp, sizeof tmp, "%.*g", prec > 0 ? prec : 1, v);
		while ((int)strlen(tmp) > w && --prec > 0);
	}
	if (comma && kind != 'e') {
		char *dot = strchr(tmp, '.');
		int intlen = dot ? (int)(dot - tmp) : (int)strlen(tmp);
		int start = (tmp[0] == '-') ? 1 : 0;
		char res[600];
		int j = 0;
		for (int i = 0; tmp[i]; i++) {
			if (i > start && i < intlen && (intlen - i) % 3 == 0) res[j++] = ',';
			res[j++] = tmp[i];
		}
		res[j] = 0;
		snprintf(buf, size, "%s", res);
	} else snprintf(buf, size, "%s", tmp);
}

/* ---------------------------------------------------------------- SFIToolkit */

JNIEXPORT void SFI(SFIToolkit, display)(JNIEnv *env, jclass c, jstring s) {
	char *t = jstr(env, s);
	out(stdout, t);
	free(t);
}

JNIEXPORT void SFI(SFIToolkit, displayln)(JNIEnv *env, jclass c, jstring s) {
	char *t = jstr(env, s);
	out(stdout, t);
	out(stdout, "\n");
	free(t);
}

JNIEXPORT void SFI(SFIToolkit, error)(JNIEnv *env, jclass c, jstring s) {
	char *t = jstr(env, s);
	out(stderr, t);
	free(t);
}

JNIEXPORT void SFI(SFIToolkit, errorln)(JNIEnv *env, jclass c, jstring s) {
	char *t = jstr(env, s);
	out(stderr, t);
	out(stderr, "\n");
	free(t);
}

/* the host's debug mode: the environment variable FENDANEX_DEBUG set to 1 */
JNIEXPORT jboolean SFI(SFIToolkit, errorDebug__Ljava_lang_String_2)(JNIEnv *env, jclass c, jstring s) {
	const char *dbg = getenv("FENDANEX_DEBUG");
	if (dbg == NULL || strcmp(dbg, "1")) return JNI_FALSE;
	char *t = jstr(env, s);
	out(stderr, t);
	free(t);
	return JNI_TRUE;
}

JNIEXPORT jint SFI(SFIToolkit, pollstd)(JNIEnv *env, jclass c) {
	int b = breakflag;
	breakflag = 0;
	return b;
}

JNIEXPORT jint SFI(SFIToolkit, pollnow)(JNIEnv *env, jclass c) {
	return Java_com_fendanex_sfi_SFIToolkit_pollstd(env, c);
}

JNIEXPORT jstring SFI(SFIToolkit, getWorkingDir)(JNIEnv *env, jclass c) {
	char buf[4096];
	return newstr(env, getcwd(buf, sizeof buf) ? buf : "");
}

JNIEXPORT jstring SFI(SFIToolkit, formatValue)(JNIEnv *env, jclass c, jdouble v, jstring fmt) {
	char *f = jstr(env, fmt), buf[600];
	fmtvalue(v, f, buf, sizeof buf);
	free(f);
	return newstr(env, buf);
}

JNIEXPORT jdouble SFI(SFIToolkit, getCallerVersion)(JNIEnv *env, jclass c) { return 17.0; }

/* ---------------------------------------------------------------- Missing */

JNIEXPORT jboolean SFI(Missing, isMissing)(JNIEnv *env, jclass c, jdouble v) { return ismiss(v); }
JNIEXPORT jint SFI(Missing, getOffset)(JNIEnv *env, jclass c, jdouble v) { return missoff(v); }
JNIEXPORT jdouble SFI(Missing, getValue)(JNIEnv *env, jclass c, jint k) { return missval(k); }

static jint offsetfrom(jint v, jint base) { return (v >= base && v <= base + 26) ? v - base : -1; }
JNIEXPORT jint SFI(Missing, getOffsetAsLong)(JNIEnv *env, jclass c, jint v) { return offsetfrom(v, LONG_MISS); }
JNIEXPORT jint SFI(Missing, getValueAsLong)(JNIEnv *env, jclass c, jint k) { return LONG_MISS + k; }
JNIEXPORT jint SFI(Missing, getOffsetAsByte)(JNIEnv *env, jclass c, jint v) { return offsetfrom(v, 101); }
JNIEXPORT jint SFI(Missing, getValueAsByte)(JNIEnv *env, jclass c, jint k) { return 101 + k; }
JNIEXPORT jint SFI(Missing, getOffsetAsInt)(JNIEnv *env, jclass c, jint v) { return offsetfrom(v, 32741); }
JNIEXPORT jint SFI(Missing, getValueAsInt)(JNIEnv *env, jclass c, jint k) { return 32741 + k; }

/* ---------------------------------------------------------------- Resource */

JNIEXPORT jstring J(Resource, getResource)(JNIEnv *env, jclass c, jstring cat, jstring key) { return key; }

/* msg is `"pattern"' `"arg"' ...: each %s of the pattern takes the next argument; arguments
   left over are appended */
JNIEXPORT jstring J(Resource, getMsgFmt)(JNIEnv *env, jclass c, jstring msg) {
	char *m = jstr(env, msg), *parts[64];
	int n = 0;
	for (char *p = m; n < 64 && (p = strstr(p, "`\"")) != NULL;) {
		char *e = strstr(p + 2, "\"'");
		if (e == NULL) break;
		*e = 0;
		parts[n++] = p + 2;
		p = e + 2;
	}
	size_t cap = strlen(m) + 2;
	char *res = calloc(cap, 1);
	int arg = 1;
	for (char *p = n ? parts[0] : m; *p; p++) {
		if (p[0] == '%' && p[1] == 's' && arg < n) {
			strcat(res, parts[arg++]);
			p++;
		} else strncat(res, p, 1);
	}
	for (; arg < n; arg++) {
		strcat(res, " ");
		strcat(res, parts[arg]);
	}
	jstring r = newstr(env, res);
	free(res);
	free(m);
	return r;
}

/* ---------------------------------------------------------------- UITools, StFrame */

static void command(JNIEnv *env, const char *what, jstring cmd) {
	char *t = jstr(env, cmd);
	printf("[host %s] %s\n", what, t);
	fflush(stdout);
	free(t);
}

JNIEXPORT void J(ui_UITools, queue)(JNIEnv *env, jclass c, jstring cmd, jboolean nested) { command(env, "queue", cmd); }
JNIEXPORT jboolean J(ui_UITools, isStataBusy)(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jboolean J(ui_UITools, isStataModal)(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jint J(ui_UITools, execute)(JNIEnv *env, jclass c, jstring cmd) { command(env, "execute", cmd); return 0; }
JNIEXPORT jboolean J(ui_UITools, showDialog)(JNIEnv *env, jclass c, jstring type, jstring title, jstring msg) {
	command(env, "showDialog", type);
	return JNI_TRUE;
}
JNIEXPORT void J(ui_UITools, registerWindows)(JNIEnv *env, jclass c) {}
JNIEXPORT void J(ui_UITools, view)(JNIEnv *env, jclass c, jstring s) { command(env, "view", s); }
JNIEXPORT jint J(ui_UITools, _1getSysWindowBg)(JNIEnv *env, jclass c) { return 0xFFFFFF; }
JNIEXPORT jint J(ui_UITools, _1getWindowX)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint J(ui_UITools, _1getWindowY)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint J(ui_UITools, _1getWindowCX)(JNIEnv *env, jclass c) { return 1024; }
JNIEXPORT jint J(ui_UITools, _1getWindowCY)(JNIEnv *env, jclass c) { return 768; }
JNIEXPORT jint J(ui_UITools, _1getSnLast)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jboolean J(ui_UITools, _1isDarkThemeAcive)(JNIEnv *env, jclass c) { return JNI_FALSE; }
/* the host's own file dialog (Windows and Mac only; on Unix StFileChooser uses Swing's) */
JNIEXPORT void J(ui_UITools, stFileDialog)(JNIEnv *env, jclass c, jobject chooser, jstring wc, jstring win,
		jstring dir, jstring filters, jboolean save, jboolean multi) { command(env, "stFileDialog", dir); }
JNIEXPORT jint J(ui_StFrame, _1getSysWindowBg)(JNIEnv *env, jclass c) { return 0xFFFFFF; }

/* ---------------------------------------------------------------- StUrlExtender: proxy settings from c() */

JNIEXPORT void J(StUrlExtender, status_1show_1percent)(JNIEnv *env, jclass c, jdouble pos, jdouble total) {}
JNIEXPORT jboolean J(StUrlExtender, getProxyEnabled)(JNIEnv *env, jclass c) { return !strcmp(cvalue("httpproxy"), "on"); }
JNIEXPORT jstring J(StUrlExtender, getProxyHost)(JNIEnv *env, jclass c) { return newstr(env, cvalue("httpproxyhost")); }
JNIEXPORT jint J(StUrlExtender, getProxyPort)(JNIEnv *env, jclass c) { return atoi(cvalue("httpproxyport")); }
JNIEXPORT jboolean J(StUrlExtender, getProxyAuthEnabled)(JNIEnv *env, jclass c) { return !strcmp(cvalue("httpproxyauth"), "on"); }
JNIEXPORT jstring J(StUrlExtender, getProxyUser)(JNIEnv *env, jclass c) { return newstr(env, cvalue("httpproxyuser")); }
JNIEXPORT jstring J(StUrlExtender, getProxyPasswd)(JNIEnv *env, jclass c) { return newstr(env, cvalue("httpproxypw")); }
JNIEXPORT jstring J(StUrlExtender, getAgent)(JNIEnv *env, jclass c) { return newstr(env, "fendanex/17.0 (host stand-in)"); }
