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
#include <pthread.h>
#include <stdarg.h>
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

/* UTF-8 bytes from Java, up to the array's end or its first zero byte */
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
static long outmax = 0; /* the output buffer's size; 0: no limit */
static pthread_mutex_t outlock = PTHREAD_MUTEX_INITIALIZER; /* Java prints from several threads */

static void out(FILE *f, const char *s) {
	pthread_mutex_lock(&outlock);
	if (echo || f == stderr) { fputs(s, f); fflush(f); }
	size_t n = strlen(s);
	outbuf = realloc(outbuf, outlen + n + 1);
	memcpy(outbuf + outlen, s, n + 1);
	outlen += n;
	if (outmax > 0 && (long)outlen > outmax) { /* keep the newest output */
		memmove(outbuf, outbuf + outlen - outmax, outmax + 1);
		outlen = outmax;
	}
	pthread_mutex_unlock(&outlock);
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
	return newstr(env, m ? m->value : NULL); /* null when absent */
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

static void show(JNIEnv *env, FILE *f, jstring s, const char *end) {
	char *t = jstr(env, s);
	out(f, t);
	out(f, end);
	free(t);
}

JNIEXPORT void SFI(SFIToolkit, display)(JNIEnv *env, jclass c, jstring s) { show(env, stdout, s, ""); }
JNIEXPORT void SFI(SFIToolkit, displayln)(JNIEnv *env, jclass c, jstring s) { show(env, stdout, s, "\n"); }
JNIEXPORT void SFI(SFIToolkit, error)(JNIEnv *env, jclass c, jstring s) { show(env, stderr, s, ""); }
JNIEXPORT void SFI(SFIToolkit, errorln)(JNIEnv *env, jclass c, jstring s) { show(env, stderr, s, "\n"); }

/* the host's debug mode: the environment variable FENDANEX_DEBUG set to 1 */
JNIEXPORT jboolean SFI(SFIToolkit, errorDebug__Ljava_lang_String_2)(JNIEnv *env, jclass c, jstring s) {
	const char *dbg = getenv("FENDANEX_DEBUG");
	if (dbg == NULL || strcmp(dbg, "1")) return JNI_FALSE;
	show(env, stderr, s, "");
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
	size_t cap = strlen(m) + 2;
	int n = 0;
	for (char *p = m; n < 64 && (p = strstr(p, "`\"")) != NULL;) {
		char *e = strstr(p + 2, "\"'");
		if (e == NULL) break;
		*e = 0;
		parts[n++] = p + 2;
		p = e + 2;
	}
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

/* a command the host would run: printed with its n arguments (an empty or null one as ""), and kept
   in the output buffer */
static void command(JNIEnv *env, const char *what, int n, ...) {
	size_t len = strlen(what) + 16;
	char *line = malloc(len);
	va_list ap;
	sprintf(line, "[host %s]", what);
	va_start(ap, n);
	for (int i = 0; i < n; i++) {
		char *t = jstr(env, va_arg(ap, jstring));
		line = realloc(line, len += strlen(t) + 3);
		strcat(strcat(line, " "), *t ? t : "\"\"");
		free(t);
	}
	va_end(ap);
	strcat(line, "\n");
	out(stdout, line);
	free(line);
}
static jstring flag(JNIEnv *env, jboolean b) { return newstr(env, b ? "1" : "0"); }

JNIEXPORT void J(ui_UITools, queue)(JNIEnv *env, jclass c, jstring cmd, jboolean nested) {
	command(env, "queue", 2, cmd, flag(env, nested));
}
JNIEXPORT jboolean J(ui_UITools, isStataBusy)(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jboolean J(ui_UITools, isStataModal)(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jint J(ui_UITools, execute)(JNIEnv *env, jclass c, jstring cmd) { command(env, "execute", 1, cmd); return 0; }
JNIEXPORT jboolean J(ui_UITools, showDialog)(JNIEnv *env, jclass c, jstring type, jstring title, jstring msg) {
	command(env, "showDialog", 3, type, title, msg);
	return JNI_TRUE;
}
JNIEXPORT void J(ui_UITools, registerWindows)(JNIEnv *env, jclass c) {}
JNIEXPORT void J(ui_UITools, view)(JNIEnv *env, jclass c, jstring s) { command(env, "view", 1, s); }
JNIEXPORT jint J(ui_UITools, _1getSysWindowBg)(JNIEnv *env, jclass c) { return 0xFFFFFF; }
JNIEXPORT jint J(ui_UITools, _1getWindowX)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint J(ui_UITools, _1getWindowY)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint J(ui_UITools, _1getWindowCX)(JNIEnv *env, jclass c) { return 1024; }
JNIEXPORT jint J(ui_UITools, _1getWindowCY)(JNIEnv *env, jclass c) { return 768; }
JNIEXPORT jint J(ui_UITools, _1getSnLast)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jboolean J(ui_UITools, _1isDarkThemeAcive)(JNIEnv *env, jclass c) { return JNI_FALSE; }
/* the host's own file dialog (Windows and Mac only; on Unix StFileChooser uses Swing's) */
JNIEXPORT void J(ui_UITools, stFileDialog)(JNIEnv *env, jclass c, jobject chooser, jstring wc, jstring win,
		jstring dir, jstring filters, jboolean save, jboolean multi) {
	command(env, "stFileDialog", 6, wc, win, dir, filters, flag(env, save), flag(env, multi));
}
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

/* ---------------------------------------------------------------- frames and the dataset */

enum { T_BYTE = 1, T_INT, T_LONG, T_FLOAT, T_DOUBLE, T_STR = 100, T_STRL = 101 };
#define MAXSTR 2045
#define MAXVARS 32767

typedef struct { char *p; long n; int bin; } Str;
typedef struct { char *name; int type, width; char *fmt, *label, *vlab; double *num; Str *str; } Var;
typedef struct { char *name; int nvar; Var *vars; long nobs, cap; } Frm;

static Frm *frames = NULL;
static int nframes = 0, cur = -1;

static Frm *newframe(const char *name) {
	frames = realloc(frames, (nframes + 1) * sizeof(Frm));
	Frm *f = &frames[nframes++];
	memset(f, 0, sizeof *f);
	f->name = sdup(name);
	return f;
}

static void init(void) {
	if (cur < 0) {
		newframe("default");
		cur = 0;
	}
}

static int frameindex(const char *name) {
	init();
	for (int i = 0; i < nframes; i++)
		if (frames[i].name && !strcmp(frames[i].name, name)) return i;
	return -1;
}

static Frm *current(void) { init(); return &frames[cur]; }

static Frm *fbyname(JNIEnv *env, jstring name) {
	char *n = jstr(env, name);
	int i = frameindex(n);
	free(n);
	return i < 0 ? NULL : &frames[i];
}

static Frm *fbybytes(JNIEnv *env, jbyteArray name) {
	char *n = ustr(env, name);
	int i = frameindex(n);
	free(n);
	return i < 0 ? NULL : &frames[i];
}

static int isstr(Var *v) { return v->type == T_STR || v->type == T_STRL; }

static Var *var(Frm *f, int v) { return (f && v >= 1 && v <= f->nvar) ? &f->vars[v - 1] : NULL; }

static Var *cell(Frm *f, int v, long obs) { return (obs >= 1 && f && obs <= f->nobs) ? var(f, v) : NULL; }

/* the string value of a str or strL cell; NULL for a numeric or missing cell */
static Str *strcell(Frm *f, int v, long obs) {
	Var *x = cell(f, v, obs);
	return (x && isstr(x)) ? &x->str[obs - 1] : NULL;
}

static int validname(const char *s) {
	size_t n = strlen(s);
	if (n == 0 || n > 32 || (s[0] >= '0' && s[0] <= '9')) return 0;
	for (size_t i = 0; i < n; i++)
		if (!(s[i] == '_' || (s[i] >= 'a' && s[i] <= 'z') || (s[i] >= 'A' && s[i] <= 'Z') || (s[i] >= '0' && s[i] <= '9')))
			return 0;
	return 1;
}

static int varindex(Frm *f, const char *name) {
	for (int i = 0; f && i < f->nvar; i++)
		if (!strcmp(f->vars[i].name, name)) return i + 1;
	return -111;
}

static void grow(Var *v, long from, long cap) {
	if (isstr(v)) {
		v->str = realloc(v->str, cap * sizeof(Str));
		memset(v->str + from, 0, (cap - from) * sizeof(Str));
	} else {
		v->num = realloc(v->num, cap * sizeof(double));
		for (long i = from; i < cap; i++) v->num[i] = missval(0);
	}
}

static int addvar(Frm *f, JNIEnv *env, jstring jname, int type, int width) {
	if (f == NULL) return 111;
	char *name = jstr(env, jname);
	int rc = !validname(name) ? 198 : varindex(f, name) > 0 ? 110 : f->nvar >= MAXVARS ? 900 : 0;
	if (rc) { free(name); return rc; }
	f->vars = realloc(f->vars, (f->nvar + 1) * sizeof(Var));
	Var *v = &f->vars[f->nvar++];
	memset(v, 0, sizeof *v);
	v->name = name;
	v->type = type;
	v->width = width;
	char fmt[32];
	switch (type) {
	case T_LONG: strcpy(fmt, "%12.0g"); break;
	case T_FLOAT: strcpy(fmt, "%9.0g"); break;
	case T_DOUBLE: strcpy(fmt, "%10.0g"); break;
	case T_STR: snprintf(fmt, sizeof fmt, "%%%ds", width); break;
	case T_STRL: strcpy(fmt, "%9s"); break;
	default: strcpy(fmt, "%8.0g");
	}
	v->fmt = sdup(fmt);
	v->label = sdup("");
	v->vlab = sdup("");
	if (f->cap > 0) grow(v, 0, f->cap);
	return 0;
}

static void freevar(Var *v, long nobs) {
	if (v->str)
		for (long i = 0; i < nobs; i++) free(v->str[i].p);
	free(v->str);
	free(v->num);
	free(v->name);
	free(v->fmt);
	free(v->label);
	free(v->vlab);
}

static int setobs(Frm *f, long obs) {
	if (f == NULL) return 111;
	if (obs < 0) return 198;
	if (obs > f->cap) {
		long cap = obs < 16 ? 16 : obs * 2;
		for (int i = 0; i < f->nvar; i++) grow(&f->vars[i], f->cap, cap);
		f->cap = cap;
	}
	for (int i = 0; i < f->nvar; i++) /* dropped observations are emptied */
		for (long j = obs; j < f->nobs; j++) {
			Var *v = &f->vars[i];
			if (isstr(v)) { free(v->str[j].p); memset(&v->str[j], 0, sizeof(Str)); }
			else v->num[j] = missval(0);
		}
	f->nobs = obs;
	return 0;
}

/* a number as the variable's type holds it: integers are truncated, out of range is missing */
static double fit(int type, double d) {
	if (ismiss(d)) return d;
	double lo = 0, hi = 0;
	switch (type) {
	case T_BYTE: lo = -127; hi = 100; break;
	case T_INT: lo = -32767; hi = 32740; break;
	case T_LONG: lo = -2147483647.0; hi = 2147483620.0; break;
	case T_FLOAT: return (double)(float)d;
	default: return d;
	}
	d = trunc(d);
	return (d < lo || d > hi) ? missval(0) : d;
}

static int storenum(Frm *f, int v, long obs, double d) {
	Var *x = cell(f, v, obs);
	if (x == NULL) return 198;
	if (isstr(x)) return 109;
	x->num[obs - 1] = fit(x->type, d);
	return 0;
}

/* stores bytes; a str variable widens to hold them, up to MAXSTR */
static int storebytes(Frm *f, int v, long obs, const char *p, long n, int bin) {
	Var *x = cell(f, v, obs);
	if (x == NULL) return 198;
	if (!isstr(x)) return 109;
	if (x->type == T_STR) {
		if (n > MAXSTR) n = MAXSTR;
		if (n > x->width) {
			x->width = (int)n;
			char fmt[32];
			snprintf(fmt, sizeof fmt, "%%%lds", n);
			free(x->fmt);
			x->fmt = sdup(fmt);
		}
		bin = 0;
	}
	Str *s = &x->str[obs - 1];
	free(s->p);
	s->p = dupn(p, n);
	s->n = n;
	s->bin = bin;
	return 0;
}

static int storestr(Frm *f, int v, long obs, const char *s) { return storebytes(f, v, obs, s, strlen(s), 0); }

static double getnum(Frm *f, int v, long obs) {
	Var *x = cell(f, v, obs);
	return (x == NULL || isstr(x)) ? missval(0) : x->num[obs - 1];
}

static jstring getstr(JNIEnv *env, Frm *f, int v, long obs) {
	Str *s = strcell(f, v, obs);
	if (s == NULL) return NULL;
	char *t = dupn(s->p ? s->p : "", s->n);
	jstring r = newstr(env, t);
	free(t);
	return r;
}

/* value labels */
typedef struct { char *name; int n; double *v; char **lab; } VL;
static VL *vls = NULL;
static int nvls = 0;

static VL *findvl(const char *name) {
	for (int i = 0; i < nvls; i++)
		if (!strcmp(vls[i].name, name)) return &vls[i];
	return NULL;
}

static const char *vlabel(const char *name, double d) {
	VL *l = findvl(name);
	for (int i = 0; l && i < l->n; i++)
		if (l->v[i] == d) return l->lab[i];
	return NULL;
}

static jstring formatted(JNIEnv *env, Frm *f, int v, long obs, int uselabel) {
	Var *x = cell(f, v, obs);
	if (x == NULL) return NULL;
	if (isstr(x)) return getstr(env, f, v, obs);
	double d = x->num[obs - 1];
	const char *l = uselabel && x->vlab[0] ? vlabel(x->vlab, d) : NULL;
	char buf[600];
	if (l) return newstr(env, l);
	fmtvalue(d, x->fmt, buf, sizeof buf);
	return newstr(env, buf);
}

static int dropvar(Frm *f, int v) {
	Var *x = var(f, v);
	if (x == NULL) return 111;
	freevar(x, f->nobs);
	memmove(x, x + 1, (f->nvar - v) * sizeof(Var));
	f->nvar--;
	return 0;
}

static int renamevar(JNIEnv *env, Frm *f, int v, jstring name) {
	Var *x = var(f, v);
	if (x == NULL) return 111;
	char *n = jstr(env, name);
	int rc = !validname(n) ? 198 : varindex(f, n) > 0 ? 110 : 0;
	if (rc) { free(n); return rc; }
	free(x->name);
	x->name = n;
	return 0;
}

static int setstring(JNIEnv *env, char **field, jstring s) {
	free(*field);
	*field = jstr(env, s);
	return 0;
}

/* strL bytes: read len bytes at pos into b[off...]; -1 at the end */
static jint getbytes(JNIEnv *env, Frm *f, int v, long obs, jbyteArray b, jint off, jint len, jlong pos) {
	Str *s = strcell(f, v, obs);
	if (s == NULL) return -2;
	if (pos >= s->n) return -1;
	long n = s->n - pos < len ? s->n - pos : len;
	(*env)->SetByteArrayRegion(env, b, off, n, (const jbyte *)s->p + pos);
	return (jint)n;
}

/* strL bytes: write len bytes of b[off...] at pos, the value growing as needed */
static jint putbytes(JNIEnv *env, Frm *f, int v, long obs, jbyteArray b, jint off, jint len, jlong pos) {
	Var *x = cell(f, v, obs);
	if (x == NULL) return 198;
	if (x->type != T_STRL) return 109;
	Str *s = &x->str[obs - 1];
	if (pos + len > s->n) {
		s->p = realloc(s->p, pos + len);
		memset(s->p + s->n, 0, pos + len - s->n);
		s->n = pos + len;
	}
	(*env)->GetByteArrayRegion(env, b, off, len, (jbyte *)s->p + pos);
	return 0;
}

static jint allocbytes(Frm *f, int v, long obs, long size, int bin) {
	Var *x = cell(f, v, obs);
	if (x == NULL) return 198;
	if (x->type != T_STRL) return 109;
	Str *s = &x->str[obs - 1];
	free(s->p);
	s->p = calloc(size > 0 ? size : 1, 1);
	s->n = size;
	s->bin = bin;
	return 0;
}

static jint storejbytes(JNIEnv *env, Frm *f, int v, long obs, jbyteArray b, int bin) {
	jsize n = (*env)->GetArrayLength(env, b);
	jbyte *p = (*env)->GetByteArrayElements(env, b, NULL);
	int rc = storebytes(f, v, obs, (const char *)p, n, bin);
	(*env)->ReleaseByteArrayElements(env, b, p, JNI_ABORT);
	return rc;
}

static jint storeutf8(JNIEnv *env, Frm *f, int v, long obs, jbyteArray b) {
	char *s = ustr(env, b);
	int rc = storestr(f, v, obs, s);
	free(s);
	return rc;
}

static jint storejstr(JNIEnv *env, Frm *f, int v, long obs, jstring js) {
	char *s = jstr(env, js);
	int rc = storestr(f, v, obs, s);
	free(s);
	return rc;
}

static jint vartype(Var *x) { return x ? x->type : -1; }

/* a number from text: null when it is none; ".", ".a" to ".z" are missing values */
static jobject real(JNIEnv *env, const char *s) {
	double d;
	char *end;
	while (*s == ' ' || *s == '\t') s++;
	if (s[0] == '.' && (s[1] == 0 || (s[1] >= 'a' && s[1] <= 'z' && s[2] == 0))) d = missval(s[1] ? s[1] - 'a' + 1 : 0);
	else {
		d = strtod(s, &end);
		while (*end == ' ' || *end == '\t') end++;
		if (end == s || *end || isnan(d) || isinf(d) || strchr(s, 'x') || strchr(s, 'X')) return NULL;
	}
	jclass dc = (*env)->FindClass(env, "java/lang/Double");
	jmethodID m = (*env)->GetStaticMethodID(env, dc, "valueOf", "(D)Ljava/lang/Double;");
	return (*env)->CallStaticObjectMethod(env, dc, m, d);
}

/* ---------------------------------------------------------------- Data: the current frame */

#define D(m) SFI(Data, m)
#define CF current()

JNIEXPORT jint D(addVarByte)(JNIEnv *env, jclass c, jstring n) { return addvar(CF, env, n, T_BYTE, 0); }
JNIEXPORT jint D(addVarInt)(JNIEnv *env, jclass c, jstring n) { return addvar(CF, env, n, T_INT, 0); }
JNIEXPORT jint D(addVarLong)(JNIEnv *env, jclass c, jstring n) { return addvar(CF, env, n, T_LONG, 0); }
JNIEXPORT jint D(addVarFloat)(JNIEnv *env, jclass c, jstring n) { return addvar(CF, env, n, T_FLOAT, 0); }
JNIEXPORT jint D(addVarDouble)(JNIEnv *env, jclass c, jstring n) { return addvar(CF, env, n, T_DOUBLE, 0); }
JNIEXPORT jint D(addVarStr)(JNIEnv *env, jclass c, jstring n, jint w) {
	return (w < 1 || w > MAXSTR) ? 198 : addvar(CF, env, n, T_STR, w);
}
JNIEXPORT jint D(addVarStrL)(JNIEnv *env, jclass c, jstring n) { return addvar(CF, env, n, T_STRL, 0); }
JNIEXPORT jint D(dropVar)(JNIEnv *env, jclass c, jint v) { return dropvar(CF, v); }
JNIEXPORT jint D(getBestType)(JNIEnv *env, jclass c, jdouble d) {
	if (ismiss(d)) return T_BYTE;
	for (int t = T_BYTE; t <= T_LONG; t++)
		if (fit(t, d) == d) return t;
	return fit(T_FLOAT, d) == d ? T_FLOAT : T_DOUBLE;
}
JNIEXPORT jstring D(getFormattedValue)(JNIEnv *env, jclass c, jint v, jlong o, jboolean l) { return formatted(env, CF, v, o, l); }
JNIEXPORT jint D(getMaxStrLength)(JNIEnv *env, jclass c) { return MAXSTR; }
JNIEXPORT jint D(getMaxVars)(JNIEnv *env, jclass c) { return MAXVARS; }
JNIEXPORT jdouble D(getNum)(JNIEnv *env, jclass c, jint v, jlong o) { return getnum(CF, v, o); }
JNIEXPORT jlong D(getObsParsedIn1)(JNIEnv *env, jclass c) { return 1; }
JNIEXPORT jlong D(getObsParsedIn2)(JNIEnv *env, jclass c) { return CF->nobs; }
JNIEXPORT jlong D(getObsTotal)(JNIEnv *env, jclass c) { return CF->nobs; }
JNIEXPORT jint D(getParsedVarCount)(JNIEnv *env, jclass c) { return CF->nvar; }
JNIEXPORT jstring D(getStr)(JNIEnv *env, jclass c, jint v, jlong o) { return getstr(env, CF, v, o); }
JNIEXPORT jstring D(getStrf)(JNIEnv *env, jclass c, jint v, jlong o) { return formatted(env, CF, v, o, 0); }
JNIEXPORT jint D(getStrVarWidth)(JNIEnv *env, jclass c, jint v) { Var *x = var(CF, v); return x ? x->width : -1; }
JNIEXPORT jint D(getType)(JNIEnv *env, jclass c, jint v) { return vartype(var(CF, v)); }
JNIEXPORT jint D(getVarCount)(JNIEnv *env, jclass c) { return CF->nvar; }
JNIEXPORT jstring D(getVarFormat)(JNIEnv *env, jclass c, jint v) { Var *x = var(CF, v); return x ? newstr(env, x->fmt) : NULL; }
JNIEXPORT jint D(getVarIndex)(JNIEnv *env, jclass c, jstring n) {
	char *s = jstr(env, n);
	int i = varindex(CF, s);
	free(s);
	return i;
}
JNIEXPORT jstring D(getVarLabel)(JNIEnv *env, jclass c, jint v) { Var *x = var(CF, v); return x ? newstr(env, x->label) : NULL; }
JNIEXPORT jstring D(getVarName)(JNIEnv *env, jclass c, jint v) { Var *x = var(CF, v); return x ? newstr(env, x->name) : NULL; }
JNIEXPORT jboolean D(isAlias)(JNIEnv *env, jclass c, jint v) { return JNI_FALSE; }
JNIEXPORT jboolean D(isParsedIfTrue)(JNIEnv *env, jclass c, jlong o) { return JNI_TRUE; }
JNIEXPORT jboolean D(isVarlistSpecified)(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jboolean D(isVarTypeStr)(JNIEnv *env, jclass c, jint v) { return vartype(var(CF, v)) == T_STR; }
JNIEXPORT jboolean D(isVarTypeString)(JNIEnv *env, jclass c, jint v) { Var *x = var(CF, v); return x && isstr(x); }
JNIEXPORT jboolean D(isVarTypeStrL)(JNIEnv *env, jclass c, jint v) { return vartype(var(CF, v)) == T_STRL; }
/* a valid name from any text: other characters become _, a leading digit gets a _ before it */
JNIEXPORT jstring D(makeVarName)(JNIEnv *env, jclass c, jstring n, jboolean underscore) {
	char *s = jstr(env, n), buf[40];
	int j = 0;
	for (char *p = s; *p && j < 32; p++) {
		int ok = (*p >= 'a' && *p <= 'z') || (*p >= 'A' && *p <= 'Z') || (*p >= '0' && *p <= '9') || *p == '_';
		if (j == 0 && *p >= '0' && *p <= '9') buf[j++] = '_';
		if (ok || (underscore && j > 0 && buf[j - 1] != '_')) buf[j++] = ok ? *p : '_';
	}
	while (j > 1 && buf[j - 1] == '_' && !underscore) j--;
	buf[j > 32 ? 32 : j] = 0;
	free(s);
	return newstr(env, validname(buf) ? buf : NULL);
}
JNIEXPORT jint D(mapParsedVarIndex)(JNIEnv *env, jclass c, jint v) { return v; }
JNIEXPORT jint D(renameVar)(JNIEnv *env, jclass c, jint v, jstring n) { return renamevar(env, CF, v, n); }
JNIEXPORT jint D(setObsTotal)(JNIEnv *env, jclass c, jlong o) { return setobs(CF, o); }
JNIEXPORT jint D(setVarFormat)(JNIEnv *env, jclass c, jint v, jstring s) { Var *x = var(CF, v); return x ? setstring(env, &x->fmt, s) : 111; }
JNIEXPORT jint D(setVarLabel)(JNIEnv *env, jclass c, jint v, jstring s) { Var *x = var(CF, v); return x ? setstring(env, &x->label, s) : 111; }
JNIEXPORT jint D(storeNum)(JNIEnv *env, jclass c, jint v, jlong o, jdouble d) { return storenum(CF, v, o, d); }
JNIEXPORT jint D(storeNumFast)(JNIEnv *env, jclass c, jint v, jlong o, jdouble d) { return storenum(CF, v, o, d); }
JNIEXPORT jint D(storeStrf)(JNIEnv *env, jclass c, jint v, jlong o, jstring s) { return storejstr(env, CF, v, o, s); }
JNIEXPORT void D(updateModified)(JNIEnv *env, jclass c) {}
JNIEXPORT jlong D(getBytesSize)(JNIEnv *env, jclass c, jint v, jlong o) { Str *t = strcell(CF, v, o); return t ? t->n : -1; }
JNIEXPORT jboolean D(isStrLBinary)(JNIEnv *env, jclass c, jint v, jlong o) { Str *t = strcell(CF, v, o); return t && t->bin; }
JNIEXPORT jint D(allocateBytes)(JNIEnv *env, jclass c, jint v, jlong o, jlong n, jboolean bin) { return allocbytes(CF, v, o, n, bin); }
JNIEXPORT jint D(getBytes)(JNIEnv *env, jclass c, jint v, jlong o, jbyteArray b, jint off, jint len, jlong pos) {
	return getbytes(env, CF, v, o, b, off, len, pos);
}
JNIEXPORT jobject D(getRealOfStringNative)(JNIEnv *env, jclass c, jstring s) {
	char *t = jstr(env, s);
	jobject r = real(env, t);
	free(t);
	return r;
}
JNIEXPORT jobject D(getRealOfUtf8Bytes)(JNIEnv *env, jclass c, jbyteArray b) {
	char *t = ustr(env, b);
	jobject r = real(env, t);
	free(t);
	return r;
}
JNIEXPORT jint D(storeBytes__IJ_3BZ)(JNIEnv *env, jclass c, jint v, jlong o, jbyteArray b, jboolean bin) {
	return storejbytes(env, CF, v, o, b, bin);
}
JNIEXPORT jint D(storeBytes__IJ_3BIIJ)(JNIEnv *env, jclass c, jint v, jlong o, jbyteArray b, jint off, jint len, jlong pos) {
	return putbytes(env, CF, v, o, b, off, len, pos);
}
JNIEXPORT jint D(storeStrfFastNative)(JNIEnv *env, jclass c, jint v, jlong o, jstring s) { return storejstr(env, CF, v, o, s); }
JNIEXPORT jint D(storeStrNative)(JNIEnv *env, jclass c, jint v, jlong o, jstring s) { return storejstr(env, CF, v, o, s); }
JNIEXPORT jint D(storeUtf8Bytes)(JNIEnv *env, jclass c, jint v, jlong o, jbyteArray b) { return storeutf8(env, CF, v, o, b); }
JNIEXPORT jint D(storeUtf8BytesFast)(JNIEnv *env, jclass c, jint v, jlong o, jbyteArray b) { return storeutf8(env, CF, v, o, b); }

/* ---------------------------------------------------------------- Frame: frames by name */

#define F(m) SFI(Frame, _1##m)
#define FS fbyname(env, n)
#define FB fbybytes(env, n)

static void copyframe(Frm *to, Frm *from) {
	to->nvar = from->nvar;
	to->nobs = from->nobs;
	to->cap = from->cap;
	to->vars = calloc(from->nvar > 0 ? from->nvar : 1, sizeof(Var));
	for (int i = 0; i < from->nvar; i++) {
		Var *a = &to->vars[i], *b = &from->vars[i];
		*a = *b;
		a->name = sdup(b->name);
		a->fmt = sdup(b->fmt);
		a->label = sdup(b->label);
		a->vlab = sdup(b->vlab);
		a->num = NULL;
		a->str = NULL;
		if (from->cap) grow(a, 0, from->cap);
		for (long j = 0; j < from->nobs; j++) {
			if (!isstr(b)) a->num[j] = b->num[j];
			else if (b->str[j].p) {
				a->str[j] = b->str[j];
				a->str[j].p = dupn(b->str[j].p, b->str[j].n);
			}
		}
	}
}

static void clearframe(Frm *f) {
	for (int i = 0; i < f->nvar; i++) freevar(&f->vars[i], f->nobs);
	free(f->vars);
	free(f->name);
	f->name = NULL;
}

JNIEXPORT jint SFI(Frame, _1frameChange)(JNIEnv *env, jclass c, jstring n) {
	char *s = jstr(env, n);
	int i = frameindex(s);
	free(s);
	if (i < 0) return 111;
	cur = i;
	return 0;
}
JNIEXPORT jint SFI(Frame, _1frameClone)(JNIEnv *env, jclass c, jstring n, jstring dest) {
	Frm *from = FS;
	char *d = jstr(env, dest);
	int rc = from == NULL ? 111 : !validname(d) ? 198 : frameindex(d) >= 0 ? 110 : 0;
	if (rc == 0) {
		long at = from - frames;
		Frm *to = newframe(d);
		copyframe(to, &frames[at]);
	}
	free(d);
	return rc;
}
JNIEXPORT jint SFI(Frame, _1frameCreate)(JNIEnv *env, jclass c, jstring n) {
	char *s = jstr(env, n);
	int rc = !validname(s) ? 198 : frameindex(s) >= 0 ? 110 : 0;
	if (rc == 0) newframe(s);
	free(s);
	return rc;
}
JNIEXPORT jint SFI(Frame, _1frameDrop)(JNIEnv *env, jclass c, jstring n) {
	Frm *f = FS;
	if (f == NULL) return 111;
	if (f == current()) return 110; /* the current frame cannot be dropped */
	clearframe(f);
	return 0;
}
JNIEXPORT void SFI(Frame, _1frameDropAll)(JNIEnv *env, jclass c) {
	for (int i = 0; i < nframes; i++)
		if (frames[i].name) clearframe(&frames[i]);
	nframes = 0;
	cur = -1;
	init();
}
static int liveframe(int index) {
	init();
	for (int i = 0; i < nframes; i++)
		if (frames[i].name && index-- == 0) return i;
	return -1;
}
JNIEXPORT jstring SFI(Frame, _1frameGetAt)(JNIEnv *env, jclass c, jint index) {
	int i = liveframe(index);
	return i < 0 ? NULL : newstr(env, frames[i].name);
}
JNIEXPORT jint SFI(Frame, _1frameGetCount)(JNIEnv *env, jclass c) {
	int n = 0;
	while (liveframe(n) >= 0) n++;
	return n;
}
JNIEXPORT jint SFI(Frame, _1frameRename)(JNIEnv *env, jclass c, jstring n, jstring dest) {
	Frm *f = FS;
	char *d = jstr(env, dest);
	int rc = f == NULL ? 111 : !validname(d) ? 198 : frameindex(d) >= 0 ? 110 : 0;
	if (rc == 0) { free(f->name); f->name = d; }
	else free(d);
	return rc;
}
JNIEXPORT jstring SFI(Frame, _1getCWF)(JNIEnv *env, jclass c) { return newstr(env, current()->name); }
JNIEXPORT jint SFI(Frame, _1lookupFrame)(JNIEnv *env, jclass c, jbyteArray n) { Frm *f = FB; return f ? (jint)(f - frames) + 1 : -111; }

JNIEXPORT jlong F(getBytesSize)(JNIEnv *env, jclass c, jstring n, jint id, jint v, jlong o) { Str *t = strcell(FS, v, o); return t ? t->n : -1; }
JNIEXPORT jboolean F(isStrLBinary)(JNIEnv *env, jclass c, jstring n, jint id, jint v, jlong o) { Str *t = strcell(FS, v, o); return t && t->bin; }
JNIEXPORT jint F(addVarByte)(JNIEnv *env, jclass c, jstring n, jint id, jstring v) { return addvar(FS, env, v, T_BYTE, 0); }
JNIEXPORT jint F(addVarDouble)(JNIEnv *env, jclass c, jstring n, jint id, jstring v) { return addvar(FS, env, v, T_DOUBLE, 0); }
JNIEXPORT jint F(addVarFloat)(JNIEnv *env, jclass c, jstring n, jint id, jstring v) { return addvar(FS, env, v, T_FLOAT, 0); }
JNIEXPORT jint F(addVarInt)(JNIEnv *env, jclass c, jstring n, jint id, jstring v) { return addvar(FS, env, v, T_INT, 0); }
JNIEXPORT jint F(addVarLong)(JNIEnv *env, jclass c, jstring n, jint id, jstring v) { return addvar(FS, env, v, T_LONG, 0); }
JNIEXPORT jint F(addVarStr)(JNIEnv *env, jclass c, jstring n, jint id, jstring v, jint w) {
	return (w < 1 || w > MAXSTR) ? 198 : addvar(FS, env, v, T_STR, w);
}
JNIEXPORT jint F(addVarStrL)(JNIEnv *env, jclass c, jstring n, jint id, jstring v) { return addvar(FS, env, v, T_STRL, 0); }
JNIEXPORT jint F(allocateBytes)(JNIEnv *env, jclass c, jstring n, jint id, jint v, jlong o, jlong l, jboolean bin) { return allocbytes(FS, v, o, l, bin); }
JNIEXPORT jint F(dropVar)(JNIEnv *env, jclass c, jstring n, jint id, jint v) { return dropvar(FS, v); }
JNIEXPORT jstring F(getStr)(JNIEnv *env, jclass c, jbyteArray n, jint id, jint v, jlong o) { return getstr(env, FB, v, o); }
JNIEXPORT jint F(getVarIndex)(JNIEnv *env, jclass c, jstring n, jint id, jstring v) {
	char *s = jstr(env, v);
	int i = varindex(FS, s);
	free(s);
	return i;
}
JNIEXPORT jint F(renameVar)(JNIEnv *env, jclass c, jstring n, jint id, jint v, jstring name) { return renamevar(env, FS, v, name); }
JNIEXPORT jint F(setObsTotal)(JNIEnv *env, jclass c, jstring n, jint id, jlong o) { return setobs(FS, o); }
JNIEXPORT jint F(setVarFormat)(JNIEnv *env, jclass c, jstring n, jint id, jint v, jstring s) { Var *x = var(FS, v); return x ? setstring(env, &x->fmt, s) : 111; }
JNIEXPORT void F(updateModified)(JNIEnv *env, jclass c, jstring n, jint id) {}
JNIEXPORT jint F(getBytes)(JNIEnv *env, jclass c, jbyteArray n, jint id, jint v, jlong o, jbyteArray b, jint off, jint len, jlong pos) {
	return getbytes(env, FB, v, o, b, off, len, pos);
}
JNIEXPORT jstring F(getFormattedValue)(JNIEnv *env, jclass c, jbyteArray n, jint id, jint v, jlong o, jboolean l) { return formatted(env, FB, v, o, l); }
JNIEXPORT jdouble F(getNum)(JNIEnv *env, jclass c, jbyteArray n, jint id, jint v, jlong o) { return getnum(FB, v, o); }
JNIEXPORT jlong F(getObsTotal)(JNIEnv *env, jclass c, jstring n, jint id) { Frm *f = FS; return f ? f->nobs : -111; }
JNIEXPORT jstring F(getStrf)(JNIEnv *env, jclass c, jbyteArray n, jint id, jint v, jlong o) { return formatted(env, FB, v, o, 0); }
JNIEXPORT jstring F(getVarFormat)(JNIEnv *env, jclass c, jstring n, jint id, jint v) { Var *x = var(FS, v); return x ? newstr(env, x->fmt) : NULL; }
JNIEXPORT jstring F(getVarLabel)(JNIEnv *env, jclass c, jstring n, jint id, jint v) { Var *x = var(FS, v); return x ? newstr(env, x->label) : NULL; }
JNIEXPORT jint F(setVarLabel)(JNIEnv *env, jclass c, jstring n, jint id, jint v, jstring s) { Var *x = var(FS, v); return x ? setstring(env, &x->label, s) : 111; }
JNIEXPORT jstring F(getVarName)(JNIEnv *env, jclass c, jstring n, jint id, jint v) { Var *x = var(FS, v); return x ? newstr(env, x->name) : NULL; }
JNIEXPORT jboolean F(isVarTypeStrL)(JNIEnv *env, jclass c, jstring n, jint id, jint v) { return vartype(var(FS, v)) == T_STRL; }
JNIEXPORT jboolean F(isVarTypeStr)(JNIEnv *env, jclass c, jstring n, jint id, jint v) { return vartype(var(FS, v)) == T_STR; }
JNIEXPORT jboolean F(isVarTypeString)(JNIEnv *env, jclass c, jstring n, jint id, jint v) { Var *x = var(FS, v); return x && isstr(x); }
JNIEXPORT jint F(getType)(JNIEnv *env, jclass c, jstring n, jint id, jint v) { return vartype(var(FS, v)); }
JNIEXPORT jboolean F(isAlias)(JNIEnv *env, jclass c, jstring n, jint id, jint v) { return JNI_FALSE; }
JNIEXPORT jint F(getStrVarWidth)(JNIEnv *env, jclass c, jstring n, jint id, jint v) { Var *x = var(FS, v); return x ? x->width : -1; }
JNIEXPORT jint F(storeBytes___3BIIJ_3BZ)(JNIEnv *env, jclass c, jbyteArray n, jint id, jint v, jlong o, jbyteArray b, jboolean bin) {
	return storejbytes(env, FB, v, o, b, bin);
}
JNIEXPORT jint F(storeBytes___3BIIJ_3BIIJ)(JNIEnv *env, jclass c, jbyteArray n, jint id, jint v, jlong o, jbyteArray b, jint off, jint len, jlong pos) {
	return putbytes(env, FB, v, o, b, off, len, pos);
}
JNIEXPORT jint F(storeStrf)(JNIEnv *env, jclass c, jbyteArray n, jint id, jint v, jlong o, jstring s) { return storejstr(env, FB, v, o, s); }
JNIEXPORT jint F(storeStrfFast)(JNIEnv *env, jclass c, jbyteArray n, jint id, jint v, jlong o, jstring s) { return storejstr(env, FB, v, o, s); }
JNIEXPORT jint F(getVarCount)(JNIEnv *env, jclass c, jstring n, jint id) { Frm *f = FS; return f ? f->nvar : -111; }
JNIEXPORT jint F(storeNum)(JNIEnv *env, jclass c, jbyteArray n, jint id, jint v, jlong o, jdouble d) { return storenum(FB, v, o, d); }
JNIEXPORT jint F(storeNumFast)(JNIEnv *env, jclass c, jbyteArray n, jint id, jint v, jlong o, jdouble d) { return storenum(FB, v, o, d); }
JNIEXPORT jint F(storeStr)(JNIEnv *env, jclass c, jbyteArray n, jint id, jint v, jlong o, jstring s) { return storejstr(env, FB, v, o, s); }

/* ---------------------------------------------------------------- ValueLabel */

#define VLF(m) SFI(ValueLabel, m)

JNIEXPORT jint VLF(createLabel)(JNIEnv *env, jclass c, jstring n) {
	char *s = jstr(env, n);
	if (!validname(s) || findvl(s)) { int rc = validname(s) ? 110 : 198; free(s); return rc; }
	vls = realloc(vls, (nvls + 1) * sizeof(VL));
	VL *l = &vls[nvls++];
	memset(l, 0, sizeof *l);
	l->name = s;
	return 0;
}
static VL *vlbyname(JNIEnv *env, jstring n) {
	char *s = jstr(env, n);
	VL *l = findvl(s);
	free(s);
	return l;
}
JNIEXPORT jstring VLF(getLabel)(JNIEnv *env, jclass c, jstring n, jdouble d) {
	char *s = jstr(env, n);
	const char *l = vlabel(s, d);
	free(s);
	return newstr(env, l ? l : "");
}
JNIEXPORT jobjectArray VLF(getLabels)(JNIEnv *env, jclass c, jstring n) { VL *l = vlbyname(env, n); return l ? strarray(env, l->lab, l->n) : NULL; }
JNIEXPORT jobjectArray VLF(getNames)(JNIEnv *env, jclass c) {
	char **v = malloc((nvls + 1) * sizeof(char *));
	for (int i = 0; i < nvls; i++) v[i] = vls[i].name;
	jobjectArray a = strarray(env, v, nvls);
	free(v);
	return a;
}
/* the values as ints; extended missing values long-coded (.a = 2147483622) */
JNIEXPORT jintArray VLF(getValues)(JNIEnv *env, jclass c, jstring n) {
	VL *l = vlbyname(env, n);
	if (l == NULL) return NULL;
	jintArray a = (*env)->NewIntArray(env, l->n);
	for (int i = 0; i < l->n; i++) {
		jint x = ismiss(l->v[i]) ? LONG_MISS + missoff(l->v[i]) : (jint)l->v[i];
		(*env)->SetIntArrayRegion(env, a, i, 1, &x);
	}
	return a;
}
JNIEXPORT jstring VLF(getVarValueLabel)(JNIEnv *env, jclass c, jint v) { Var *x = var(CF, v); return x ? newstr(env, x->vlab) : NULL; }
JNIEXPORT jint VLF(removeLabel)(JNIEnv *env, jclass c, jstring n) {
	VL *l = vlbyname(env, n);
	if (l == NULL) return 111;
	for (int i = 0; i < l->n; i++) free(l->lab[i]);
	free(l->lab);
	free(l->v);
	free(l->name);
	memmove(l, l + 1, (nvls - (l - vls) - 1) * sizeof(VL));
	nvls--;
	return 0;
}
JNIEXPORT jint VLF(removeLabelValue)(JNIEnv *env, jclass c, jstring n, jdouble d) {
	VL *l = vlbyname(env, n);
	for (int i = 0; l && i < l->n; i++)
		if (l->v[i] == d) {
			free(l->lab[i]);
			memmove(l->v + i, l->v + i + 1, (l->n - i - 1) * sizeof(double));
			memmove(l->lab + i, l->lab + i + 1, (l->n - i - 1) * sizeof(char *));
			l->n--;
			return 0;
		}
	return 111;
}
/* sets a value's label, creating the value label if needed; values stay in order */
JNIEXPORT jint VLF(setLabelValue)(JNIEnv *env, jclass c, jstring n, jdouble d, jstring lab) {
	VL *l = vlbyname(env, n);
	if (l == NULL) {
		int rc = Java_com_fendanex_sfi_ValueLabel_createLabel(env, c, n);
		if (rc) return rc;
		l = &vls[nvls - 1];
	}
	int i = 0;
	while (i < l->n && l->v[i] < d) i++;
	if (i < l->n && l->v[i] == d) return setstring(env, &l->lab[i], lab);
	l->v = realloc(l->v, (l->n + 1) * sizeof(double));
	l->lab = realloc(l->lab, (l->n + 1) * sizeof(char *));
	memmove(l->v + i + 1, l->v + i, (l->n - i) * sizeof(double));
	memmove(l->lab + i + 1, l->lab + i, (l->n - i) * sizeof(char *));
	l->v[i] = d;
	l->lab[i] = jstr(env, lab);
	l->n++;
	return 0;
}
JNIEXPORT jint VLF(setVarValueLabel)(JNIEnv *env, jclass c, jint v, jstring n) { Var *x = var(CF, v); return x ? setstring(env, &x->vlab, n) : 111; }

/* ---------------------------------------------------------------- embedded session (sfi.embedded.Stata) */

#define EMB(m) SFI(embedded_Stata, m)
static int started = 0;

/* runs a command: the stand-in echoes it (". cmd") into the output and returns 0 */
static jint execute(JNIEnv *env, jstring cmd, jboolean echocmd) {
	if (!started) return 3000;
	char *t = jstr(env, cmd), *line = malloc(strlen(t) + 4);
	sprintf(line, ". %s\n", t);
	if (echocmd) out(stdout, line);
	free(line);
	free(t);
	return 0;
}
JNIEXPORT jint EMB(Main)(JNIEnv *env, jclass c, jobjectArray argv) { started = 1; return 1; }
JNIEXPORT void EMB(SetBreak)(JNIEnv *env, jclass c) { breakflag = 1; }
JNIEXPORT void EMB(EchoStdout)(JNIEnv *env, jclass c, jboolean b) { echo = b; }
JNIEXPORT void EMB(ClearOutputBuffer)(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&outlock);
	outlen = 0;
	if (outbuf) outbuf[0] = 0;
	pthread_mutex_unlock(&outlock);
}
JNIEXPORT jstring EMB(GetOutputBuffer)(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&outlock);
	jstring r = newstr(env, outbuf ? outbuf : "");
	pthread_mutex_unlock(&outlock);
	return r;
}
JNIEXPORT void EMB(SetOutputBufferSz)(JNIEnv *env, jclass c, jlong n) { outmax = n; }
JNIEXPORT void EMB(SetOutputBufferSzK)(JNIEnv *env, jclass c, jlong n) { outmax = n * 1024; }
JNIEXPORT void EMB(SetOutputBufferSzM)(JNIEnv *env, jclass c, jlong n) { outmax = n * 1024 * 1024; }
/* reads commands from standard input until its end */
JNIEXPORT void EMB(RunInteractiveLoop)(JNIEnv *env, jclass c) {
	char buf[4096];
	while (started && fgets(buf, sizeof buf, stdin)) {
		buf[strcspn(buf, "\r\n")] = 0;
		execute(env, (*env)->NewStringUTF(env, buf), JNI_TRUE);
	}
}
JNIEXPORT void EMB(Shutdown)(JNIEnv *env, jclass c) { started = 0; }
JNIEXPORT void EMB(QueueInteractiveCommand)(JNIEnv *env, jclass c, jstring cmd, jboolean e) { execute(env, cmd, e); }
JNIEXPORT jint EMB(Execute)(JNIEnv *env, jclass c, jstring cmd, jboolean e) { return execute(env, cmd, e); }
JNIEXPORT void EMB(AllowStataExitCommand)(JNIEnv *env, jclass c) {}

/* ---------------------------------------------------------------- collect (CollectAPI) */

#define COL(m) JNICALL Java_com_fendanex_collect_CollectAPI_##m

typedef struct { char *key; jobject value; } Held; /* a Java object the host keeps, by key */
static Held *held = NULL;
static int nheld = 0, changed = 0;
static char *curcoll = NULL;

static jobject getheld(const char *key) {
	for (int i = 0; i < nheld; i++)
		if (!strcmp(held[i].key, key)) return held[i].value;
	return NULL;
}

static void putheld(JNIEnv *env, const char *key, jobject value) {
	for (int i = 0; i < nheld; i++)
		if (!strcmp(held[i].key, key)) {
			(*env)->DeleteGlobalRef(env, held[i].value);
			held[i].value = (*env)->NewGlobalRef(env, value);
			return;
		}
	held = realloc(held, (nheld + 1) * sizeof(Held));
	held[nheld].key = sdup(key);
	held[nheld++].value = (*env)->NewGlobalRef(env, value);
}

/* keys: "s\tcollection\ttable" for styles, "l\ttable" for layouts */
static char *heldkey(JNIEnv *env, const char *kind, jstring a, jstring b) {
	char *x = jstr(env, a), *y = b ? jstr(env, b) : sdup(""), *k = malloc(strlen(x) + strlen(y) + 8);
	sprintf(k, b ? "%s\t%s\t%s" : "%s\t%s", kind, x, y);
	free(x);
	free(y);
	return k;
}

typedef struct { char **v; int n; } List;
static void add(List *l, const char *s) {
	for (int i = 0; i < l->n; i++)
		if (!strcmp(l->v[i], s)) return;
	l->v = realloc(l->v, (l->n + 1) * sizeof(char *));
	l->v[l->n++] = sdup(s);
}
static jobjectArray listarray(JNIEnv *env, List *l) {
	jobjectArray a = strarray(env, l->v, l->n);
	for (int i = 0; i < l->n; i++) free(l->v[i]);
	free(l->v);
	return a;
}
/* each name paired with itself as its label */
static jobjectArray pairs(JNIEnv *env, jobjectArray names) {
	jsize n = (*env)->GetArrayLength(env, names);
	jclass sa = (*env)->FindClass(env, "[Ljava/lang/String;");
	jobjectArray res = (*env)->NewObjectArray(env, n, sa, NULL);
	for (jsize i = 0; i < n; i++) {
		jobject s = (*env)->GetObjectArrayElement(env, names, i);
		jobjectArray p = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), s);
		(*env)->SetObjectArrayElement(env, res, i, p);
	}
	return res;
}

/* the dimensions of the held layouts (dim == NULL), or the levels of one dimension */
static jobjectArray fromlayouts(JNIEnv *env, const char *dim) {
	List l = { NULL, 0 };
	jclass lc = (*env)->FindClass(env, "com/fendanex/collect/Layout");
	jclass tc = (*env)->FindClass(env, "com/fendanex/collect/Term");
	jclass dc = (*env)->FindClass(env, "com/fendanex/collect/Dim");
	const char *parts[] = { "row", "column", "table" };
	for (int h = 0; h < nheld; h++) {
		if (held[h].key[0] != 'l') continue;
		for (int p = 0; p < 3; p++) {
			jobjectArray terms = (*env)->GetObjectField(env, held[h].value,
				(*env)->GetFieldID(env, lc, parts[p], "[Lcom/fendanex/collect/Term;"));
			for (jsize t = 0; terms && t < (*env)->GetArrayLength(env, terms); t++) {
				jobjectArray dims = (*env)->GetObjectField(env, (*env)->GetObjectArrayElement(env, terms, t),
					(*env)->GetFieldID(env, tc, "elements", "[Lcom/fendanex/collect/Dim;"));
				for (jsize d = 0; dims && d < (*env)->GetArrayLength(env, dims); d++) {
					jobject o = (*env)->GetObjectArrayElement(env, dims, d);
					char *name = jstr(env, (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, dc, "name", "Ljava/lang/String;")));
					if (dim == NULL) add(&l, name);
					else if (!strcmp(name, dim)) {
						jobjectArray lev = (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, dc, "levels", "[Ljava/lang/String;"));
						for (jsize v = 0; lev && v < (*env)->GetArrayLength(env, lev); v++) {
							char *s = jstr(env, (*env)->GetObjectArrayElement(env, lev, v));
							add(&l, s);
							free(s);
						}
					}
					free(name);
				}
			}
		}
	}
	return listarray(env, &l);
}

static const char *targets[] = { "docx", "html", "pdf", "xlsx", "tex", "md", "txt", "smcl" };

JNIEXPORT jboolean COL(isChanged)(JNIEnv *env, jclass c) { return changed; }
JNIEXPORT void COL(resetChanged)(JNIEnv *env, jclass c) { changed = 0; }
JNIEXPORT void COL(resetBreakKey)(JNIEnv *env, jclass c) { breakflag = 0; }
JNIEXPORT jboolean COL(isExportable)(JNIEnv *env, jclass c, jstring target) {
	char *t = jstr(env, target);
	int ok = 0;
	for (int i = 0; i < 8; i++) ok |= !strcmp(t, targets[i]);
	free(t);
	return ok;
}
JNIEXPORT jobjectArray COL(getExportTargets)(JNIEnv *env, jclass c) { return strarray(env, (char **)targets, 8); }
/* the collections and tables that styles or layouts were set for */
static jobjectArray heldnames(JNIEnv *env, int tables) {
	List l = { NULL, 0 };
	for (int h = 0; h < nheld; h++) {
		char *k = sdup(held[h].key), *first = strchr(k, '\t') + 1, *second = strchr(first, '\t');
		if (second) *second = 0;
		if (tables) add(&l, second ? second + 1 : first);
		else if (second) add(&l, first);
		free(k);
	}
	if (!tables && curcoll) add(&l, curcoll);
	return listarray(env, &l);
}
JNIEXPORT jobjectArray COL(getCollections)(JNIEnv *env, jclass c) { return heldnames(env, 0); }
JNIEXPORT jobjectArray COL(getTablesButtonLabels)(JNIEnv *env, jclass c) { return pairs(env, heldnames(env, 1)); }
JNIEXPORT jstring COL(getCurrent)(JNIEnv *env, jclass c) { return newstr(env, curcoll ? curcoll : "default"); }
JNIEXPORT jobjectArray COL(getDimensions)(JNIEnv *env, jclass c, jstring coll) { return fromlayouts(env, NULL); }
JNIEXPORT jobjectArray COL(getDimLabelPairs)(JNIEnv *env, jclass c, jstring coll) { return pairs(env, fromlayouts(env, NULL)); }
static jobjectArray levels(JNIEnv *env, jstring dim) {
	char *d = jstr(env, dim);
	jobjectArray r = fromlayouts(env, d);
	free(d);
	return r;
}
JNIEXPORT jobjectArray COL(getLevels)(JNIEnv *env, jclass c, jstring coll, jstring dim) { return levels(env, dim); }
JNIEXPORT jobjectArray COL(getLevLabelPairs)(JNIEnv *env, jclass c, jstring coll, jstring dim) { return pairs(env, levels(env, dim)); }
JNIEXPORT jobjectArray COL(getStyles)(JNIEnv *env, jclass c, jstring coll, jstring table) {
	char *k = heldkey(env, "s", coll, table);
	jobject r = getheld(k);
	free(k);
	return r;
}
JNIEXPORT void COL(setStyles)(JNIEnv *env, jclass c, jstring coll, jstring table, jobjectArray styles) {
	char *k = heldkey(env, "s", coll, table);
	putheld(env, k, styles);
	free(k);
	free(curcoll);
	curcoll = jstr(env, coll);
	changed = 1;
}
JNIEXPORT jobject COL(getLayout)(JNIEnv *env, jclass c, jstring table) {
	char *k = heldkey(env, "l", table, NULL);
	jobject r = getheld(k);
	free(k);
	return r;
}
JNIEXPORT jstring COL(getLayoutCommand)(JNIEnv *env, jclass c, jstring table) {
	jobject l = Java_com_fendanex_collect_CollectAPI_getLayout(env, c, table);
	if (l == NULL) return NULL;
	jclass lc = (*env)->GetObjectClass(env, l);
	return (*env)->CallObjectMethod(env, l, (*env)->GetMethodID(env, lc, "getSpec", "()Ljava/lang/String;"));
}
JNIEXPORT void COL(setLayout)(JNIEnv *env, jclass c, jstring table, jobject layout) {
	char *k = heldkey(env, "l", table, NULL);
	putheld(env, k, layout);
	free(k);
	changed = 1;
}
JNIEXPORT jobjectArray COL(getAlsoMatched)(JNIEnv *env, jclass c, jstring table) { return strarray(env, NULL, 0); }
