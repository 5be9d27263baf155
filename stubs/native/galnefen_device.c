/*
 * Stand-in for libgalnefenConnEvt.so, the call device behind the Java class
 * com.galnefen.connectevent.sdk.GalnefenConnEvtJni (built by the pom with gcc for this machine,
 * loaded by that class's System.loadLibrary("galnefenConnEvt")).
 *
 * It keeps one session (initialised; logged in with a number; at most one call) and answers each
 * entry point at once with a return code. The events a real peer would send come back a moment
 * later, on the device's own thread, through the static Java method
 * GalnefenConnEvtJni.ButeleventNotify(int eventId, String json):
 *   GalnefenInit        -> 10001 {"reason":0}         GalnefenUnInit -> 10002 {"reason":0}
 *   GalnefenLogin       -> 10005 {"reason":0}         GalnefenLogout -> 10006 {"reason":0}
 *   GalnefenMakeCall    -> 10007 ring {"sid"}, then 10008 connect {"mediaFormat","sid"}: the peer answers
 *   GalnefenMonitorCall -> as GalnefenMakeCall with the given type: the device watched (a TV) answers
 *   GalnefenAnswerCall  -> 10008 connect
 *   GalnefenHangupCall  -> 10009 disconnect {"reason":<the reason given>,"sid"}
 *   each call's end     -> after its 10009, the call's record 10033 {"cdrInfo":"caller|callee|start|end
 *                          (epoch s)|seconds connected|media type 1 voice, 2 video|1 incoming, 0 outgoing|
 *                          reason|peer reason 0|local reason"}
 *   each second while logged in -> 10045 {"debugInfo":"number .. callStatus .. sid .."}, the device's state
 *   GalnefenUpLoadLog   -> 10046 {"reason":0}         (no log is kept here to send)
 *   GalnefenSendOnlineNotify -> 10022 {"reason":0,"seqNum"}: the message goes to the server stand-in
 *                          (GET /device/notify?from&to&info) for the number's device; -1 when not logged in
 *   GetGalnefenConnStatus answers {"reason":0,"callStatus":1 idle|2 calling out|3 called|4 talking,
 *                                  "connStatus":1 not initialised|2 not logged in|3 logged in}
 * Return codes: 0 accepted. Init -2 already initialised. Uninit and Login -2 not initialised,
 * Login -3 already logged in, Logout -2 not logged in. MakeCall -10003 not logged in, -10002 a call
 * is on, -10004 empty number, -10005 own number, -10006 type other than 1 (voice) or 2 (video).
 * AnswerCall -1 no incoming call; HangupCall -1 no call.
 *   GalnefenSendShortMsg -> the text goes to the number through the server stand-in
 *                           (GET /device/shortMsg?from&to&text), then 10042 {"msgId","reason":0, or -1
 *                           when the server has no such number}; -2 not logged in, -3 empty number
 * Messaging, groups, agent queues, register, token login, records and pictures are not part of this
 * device: they return -1 and send nothing. Settings and video frames are taken and dropped.
 *
 * Incoming calls and the peer hanging up come from the server stand-in (stubs/server), which the
 * device polls like a real device its signalling server: while logged in, every 300 ms it asks
 *   GET http://127.0.0.1:8080/device/poll?videoNum=<the number logged in>
 * (another host:port through the environment variable GALNEFEN_DEVICE_SERVER) and runs each event
 * of the JSON array it gets back:
 *   {"event":"incoming","callerNum","callerName","callType",...}  an incoming call (10010), taken
 *       when no call is on; the remaining fields (doctorId, openFireAccount) go to the app as the
 *       call's extend info {"doctorId":..,"openFireAccount":..}
 *   {"event":"hangup"}                                             the peer ends the current call (10009, reason 0)
 *   {"event":"shortMsg","sender","message"}                         a short message arrives (10043)
 *   {"event":"notify","sender","notifyInfo"}                       a short message to this number (10023)
 * The server stand-in queues an incoming call on POST /stub/incomingCall (phone, doctorId, callType).
 * With no server listening the poll just finds nothing.
 */
#include <arpa/inet.h>
#include <jni.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define JNIFN(name) JNIEXPORT JNICALL Java_com_galnefen_connectevent_sdk_GalnefenConnEvtJni_##name
#define NOT_HERE(name, ...) jint JNIFN(name)(JNIEnv *env, jclass cls, ##__VA_ARGS__) { return -1; }

enum { CALL_IDLE = 1, CALL_OUT = 2, CALL_IN = 3, CALL_TALKING = 4 };

typedef struct Event {
	long long due;
	int id;
	char *data;
	struct Event *next;
} Event;

static JavaVM *jvm;
static jclass jniClass;
static jmethodID notifyMethod;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Event *queue;
static int inited, logged, callState = CALL_IDLE, callType, sidSeq = 1000, msgSeq;
static char myNumber[64], sid[32], uniqueId[128];
/* the current call's other number, direction, start and connect time (for its record) */
static char peer[64];
static int callIn;
static time_t callStart;
static long long connectedAt;

static long long now_ms(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* Queues an event for the device thread, after the ones already due no later. Holds lock. */
static void post(int delayMs, int id, const char *fmt, ...) {
	char buf[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	Event *e = malloc(sizeof *e), **p = &queue;
	e->due = now_ms() + delayMs;
	e->id = id;
	e->data = strdup(buf);
	while (*p && (*p)->due <= e->due)
		p = &(*p)->next;
	e->next = *p;
	*p = e;
}

/* Copies s into out as the inside of a JSON string. */
static const char *esc(char *out, size_t n, const char *s) {
	size_t i = 0;
	for (; *s && i + 7 < n; s++) {
		unsigned char c = (unsigned char) *s;
		if (c == '"' || c == '\\') {
			out[i++] = '\\';
			out[i++] = c;
		} else if (c < 0x20) {
			i += snprintf(out + i, n - i, "\\u%04x", c);
		} else {
			out[i++] = c;
		}
	}
	out[i] = 0;
	return out;
}

static void copy_jstring(JNIEnv *env, jstring js, char *out, size_t n) {
	out[0] = 0;
	if (js) {
		const char *s = (*env)->GetStringUTFChars(env, js, NULL);
		snprintf(out, n, "%s", s);
		(*env)->ReleaseStringUTFChars(env, js, s);
	}
}

/* A new call with number, incoming or not. Holds lock. */
static void new_call(const char *number, int in) {
	snprintf(sid, sizeof sid, "%d", ++sidSeq);
	snprintf(peer, sizeof peer, "%s", number);
	callIn = in;
	callStart = time(NULL);
	connectedAt = 0;
}

/* Ends the current call and tells the app, then sends the call's record. Holds lock. */
static void end_call(int reason) {
	char e1[128], e2[128];
	int secs = connectedAt ? (int) ((now_ms() - connectedAt + 999) / 1000) : 0;
	callState = CALL_IDLE;
	post(50, 10009, "{\"reason\":%d,\"sid\":\"%s\"}", reason, sid);
	post(50, 10033, "{\"cdrInfo\":\"%s|%s|%ld|%ld|%d|%d|%d|%d|0|%d\"}", esc(e1, sizeof e1, callIn ? peer : myNumber),
			esc(e2, sizeof e2, callIn ? myNumber : peer), (long) callStart, (long) time(NULL), secs, callType, callIn,
			reason, reason);
}

/* The string or number value of "key" in the JSON object text obj, decoded into out ("" when absent). */
static void json_field(const char *obj, const char *key, char *out, size_t n) {
	char pat[64];
	size_t i = 0;
	const char *p;
	snprintf(pat, sizeof pat, "\"%s\"", key);
	out[0] = 0;
	if (!(p = strstr(obj, pat)))
		return;
	p += strlen(pat);
	while (*p == ' ' || *p == ':')
		p++;
	if (*p != '"') {
		while (*p && *p != ',' && *p != '}' && i + 1 < n)
			out[i++] = *p++;
		out[i] = 0;
		return;
	}
	for (p++; *p && *p != '"' && i + 4 < n; p++) {
		if (*p != '\\') {
			out[i++] = *p;
		} else if (*++p == 'u') {
			unsigned c = (unsigned) strtoul((char[5]) { p[1], p[2], p[3], p[4], 0 }, NULL, 16);
			p += 4;
			if (c < 0x80) {
				out[i++] = (char) c;
			} else if (c < 0x800) {
				out[i++] = (char) (0xC0 | c >> 6);
				out[i++] = (char) (0x80 | (c & 0x3F));
			} else {
				out[i++] = (char) (0xE0 | c >> 12);
				out[i++] = (char) (0x80 | (c >> 6 & 0x3F));
				out[i++] = (char) (0x80 | (c & 0x3F));
			}
		} else {
			out[i++] = *p == 'n' ? '\n' : *p == 't' ? '\t' : *p;
		}
	}
	out[i] = 0;
}

/* Runs one event object from the server stand-in. */
static void run_event(const char *obj) {
	char event[16], num[64], name[128], type[8], doctor[64], chat[128], e1[128], e2[256], e3[1024], e4[1024];
	json_field(obj, "event", event, sizeof event);
	pthread_mutex_lock(&lock);
	if (strcmp(event, "incoming") == 0) {
		json_field(obj, "callerNum", num, sizeof num);
		json_field(obj, "callerName", name, sizeof name);
		json_field(obj, "callType", type, sizeof type);
		json_field(obj, "doctorId", doctor, sizeof doctor);
		json_field(obj, "openFireAccount", chat, sizeof chat);
		if (logged && callState == CALL_IDLE) {
			callState = CALL_IN;
			callType = atoi(type) == 2 ? 2 : 1;
			new_call(num, 1);
			snprintf(e4, sizeof e4, "{\"doctorId\":\"%s\",\"openFireAccount\":\"%s\"}", esc(e2, sizeof e2, doctor),
					esc(e3, sizeof e3, chat));
			post(0, 10010, "{\"szCallerNum\":\"%s\",\"szCallerNickname\":\"%s\",\"sid\":\"%s\",\"callType\":%d,"
					"\"szExtendSignalInfo\":\"%s\"}", esc(e1, sizeof e1, num), esc(e2, sizeof e2, name), sid, callType,
					esc(e3, sizeof e3, e4));
		} else {
			fprintf(stderr, "galnefen device: incoming call from %s not taken (call state %d)\n", num, callState);
		}
	} else if (strcmp(event, "notify") == 0) {
		json_field(obj, "sender", num, sizeof num);
		json_field(obj, "notifyInfo", e4, sizeof e4);
		post(0, 10023, "{\"sender\":\"%s\",\"notifyInfo\":\"%s\"}", esc(e1, sizeof e1, num), esc(e3, sizeof e3, e4));
	} else if (strcmp(event, "hangup") == 0 && callState != CALL_IDLE) {
		end_call(0);
	} else if (strcmp(event, "shortMsg") == 0) {
		char text[1024], textEsc[1024];
		json_field(obj, "sender", num, sizeof num);
		json_field(obj, "message", text, sizeof text);
		post(0, 10043, "{\"sender\":\"%s\",\"message\":\"%s\"}", esc(e1, sizeof e1, num),
				esc(textEsc, sizeof textEsc, text));
	}
	pthread_mutex_unlock(&lock);
}

/* GETs path from the server stand-in; the answer (status line, headers, body) goes into buf. */
static void http_get(const char *path, char *buf, int size) {
	char host[64] = "127.0.0.1", req[4200];
	const char *env = getenv("GALNEFEN_DEVICE_SERVER");
	int port = 8080, fd, n, len = 0;
	struct sockaddr_in addr;
	struct timeval tv = { 1, 0 };
	if (env)
		sscanf(env, "%63[^:]:%d", host, &port);
	memset(&addr, 0, sizeof addr);
	addr.sin_family = AF_INET;
	addr.sin_port = htons(port);
	inet_pton(AF_INET, host, &addr.sin_addr);
	buf[0] = 0;
	if ((fd = socket(AF_INET, SOCK_STREAM, 0)) < 0)
		return;
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
	setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
	if (connect(fd, (struct sockaddr *) &addr, sizeof addr) == 0) {
		snprintf(req, sizeof req, "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", path, host);
		send(fd, req, strlen(req), 0);
		while (len + 1 < size && (n = recv(fd, buf + len, size - 1 - len, 0)) > 0)
			len += n;
	}
	close(fd);
	buf[len] = 0;
}

static int http_ok(const char *buf) {
	return strncmp(buf, "HTTP/1.", 7) == 0 && strncmp(buf + 9, "200", 3) == 0;
}

/* Appends s to out, %XX-encoded as a URL query value. */
static void url_enc(char *out, size_t n, const char *s) {
	size_t i = strlen(out);
	for (; *s && i + 4 < n; s++) {
		unsigned char c = (unsigned char) *s;
		if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || strchr("-_.~", c))
			out[i++] = c;
		else
			i += snprintf(out + i, n - i, "%%%02X", c);
	}
	out[i] = 0;
}

/* Asks the server stand-in for this number's events and runs them. */
static void poll_server(void) {
	char number[64], path[128], buf[8192], *body, *p, *q;
	pthread_mutex_lock(&lock);
	snprintf(number, sizeof number, "%s", logged ? myNumber : "");
	pthread_mutex_unlock(&lock);
	if (!number[0])
		return;
	snprintf(path, sizeof path, "/device/poll?videoNum=%s", number);
	http_get(path, buf, sizeof buf);
	if (!http_ok(buf) || !(body = strstr(buf, "\r\n\r\n")))
		return;
	for (p = body; (p = strchr(p, '{')) != NULL; p = q + 1) {
		int inString = 0;
		for (q = p; *q && (inString || *q != '}'); q++)
			if (*q == '\\' && inString && q[1])
				q++;
			else if (*q == '"')
				inString = !inString;
		if (!*q)
			break;
		*q = 0;
		run_event(p);
	}
}

/* The SDK's debug report: the device's state. */
static void debug_info(void) {
	char e1[128];
	pthread_mutex_lock(&lock);
	if (logged)
		post(0, 10045, "{\"debugInfo\":\"number %s callStatus %d sid %s\"}", esc(e1, sizeof e1, myNumber), callState, sid);
	pthread_mutex_unlock(&lock);
}

static void *device_thread(void *arg) {
	JNIEnv *env;
	int tick = 0;
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
	for (;;) {
		usleep(20000);
		if (++tick % 15 == 0)
			poll_server();
		if (tick % 50 == 0)
			debug_info();
		for (;;) {
			pthread_mutex_lock(&lock);
			Event *e = queue;
			if (e && e->due <= now_ms())
				queue = e->next;
			else
				e = NULL;
			if (e && e->id == 10008) {
				callState = CALL_TALKING;
				connectedAt = now_ms();
			}
			pthread_mutex_unlock(&lock);
			if (!e)
				break;
			jstring data = (*env)->NewStringUTF(env, e->data);
			(*env)->CallStaticVoidMethod(env, jniClass, notifyMethod, e->id, data);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionDescribe(env);
				(*env)->ExceptionClear(env);
			}
			(*env)->DeleteLocalRef(env, data);
			free(e->data);
			free(e);
		}
	}
	return NULL;
}

void JNIFN(GalnefenInitJni)(JNIEnv *env, jclass cls) {
	pthread_t t;
	(*env)->GetJavaVM(env, &jvm);
	jniClass = (*env)->NewGlobalRef(env, cls);
	notifyMethod = (*env)->GetStaticMethodID(env, cls, "ButeleventNotify", "(ILjava/lang/String;)V");
	pthread_create(&t, NULL, device_thread, NULL);
	pthread_detach(t);
}

jint JNIFN(GalnefenInit)(JNIEnv *env, jclass cls, jstring initParam) {
	int ret = -2;
	pthread_mutex_lock(&lock);
	if (!inited) {
		inited = 1;
		post(50, 10001, "{\"reason\":0}");
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

jint JNIFN(GalnefenUnInit)(JNIEnv *env, jclass cls) {
	int ret = -2;
	pthread_mutex_lock(&lock);
	if (inited) {
		if (callState != CALL_IDLE)
			end_call(0);
		inited = logged = 0;
		post(50, 10002, "{\"reason\":0}");
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

jint JNIFN(GalnefenLogin)(JNIEnv *env, jclass cls, jstring appkey, jstring userId, jstring password,
		jstring nickname, jstring ip) {
	int ret;
	pthread_mutex_lock(&lock);
	if (!inited) {
		ret = -2;
	} else if (logged) {
		ret = -3;
	} else {
		copy_jstring(env, userId, myNumber, sizeof myNumber);
		logged = 1;
		post(50, 10005, "{\"reason\":0}");
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

jint JNIFN(GalnefenLogout)(JNIEnv *env, jclass cls) {
	int ret = -2;
	pthread_mutex_lock(&lock);
	if (logged) {
		if (callState != CALL_IDLE)
			end_call(0);
		logged = 0;
		post(50, 10006, "{\"reason\":0}");
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

jint JNIFN(GalnefenMakeCall)(JNIEnv *env, jclass cls, jstring dstnum, jint mediatype, jstring dstnickname,
		jstring cad, jint priority, jint timeOutSec) {
	char number[64];
	int ret = 0;
	copy_jstring(env, dstnum, number, sizeof number);
	pthread_mutex_lock(&lock);
	if (!logged)
		ret = -10003;
	else if (callState != CALL_IDLE)
		ret = -10002;
	else if (!number[0])
		ret = -10004;
	else if (strcmp(number, myNumber) == 0)
		ret = -10005;
	else if (mediatype != 1 && mediatype != 2)
		ret = -10006;
	if (ret == 0) {
		callState = CALL_OUT;
		callType = mediatype;
		new_call(number, 0);
		post(100, 10007, "{\"sid\":\"%s\"}", sid);
		post(300, 10008, "{\"mediaFormat\":%d,\"sid\":\"%s\"}", callType == 2 ? 16 : 0, sid);
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

jint JNIFN(GalnefenMonitorCall)(JNIEnv *env, jclass cls, jstring dstnum, jint calltype, jstring cad) {
	return Java_com_galnefen_connectevent_sdk_GalnefenConnEvtJni_GalnefenMakeCall(env, cls, dstnum, calltype, NULL, cad, 0, 0);
}

jint JNIFN(GalnefenAnswerCall)(JNIEnv *env, jclass cls) {
	int ret = -1;
	pthread_mutex_lock(&lock);
	if (callState == CALL_IN) {
		callState = CALL_TALKING;
		post(50, 10008, "{\"mediaFormat\":%d,\"sid\":\"%s\"}", callType == 2 ? 16 : 0, sid);
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

jint JNIFN(GalnefenHangupCall)(JNIEnv *env, jclass cls, jint reason) {
	int ret = -1;
	pthread_mutex_lock(&lock);
	if (callState != CALL_IDLE) {
		/* a ring or connect still queued for this call no longer comes */
		Event **p = &queue;
		while (*p) {
			if ((*p)->id == 10007 || (*p)->id == 10008) {
				Event *e = *p;
				*p = e->next;
				free(e->data);
				free(e);
			} else {
				p = &(*p)->next;
			}
		}
		end_call(reason);
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

jstring JNIFN(GetGalnefenConnStatus)(JNIEnv *env, jclass cls) {
	char buf[96];
	pthread_mutex_lock(&lock);
	snprintf(buf, sizeof buf, "{\"reason\":0,\"callStatus\":%d,\"connStatus\":%d}", callState,
			!inited ? 1 : logged ? 3 : 2);
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, buf);
}

/* A short message to another number: it goes to the server stand-in, which hands it to that
 * number's device as a "notify" event; 10022 tells the sender it went. */
jint JNIFN(GalnefenSendOnlineNotify)(JNIEnv *env, jclass cls, jstring dstnum, jstring info) {
	char number[64], from[64], text[1024], path[4096] = "/device/notify?from=", buf[512];
	copy_jstring(env, dstnum, number, sizeof number);
	copy_jstring(env, info, text, sizeof text);
	pthread_mutex_lock(&lock);
	snprintf(from, sizeof from, "%s", logged ? myNumber : "");
	pthread_mutex_unlock(&lock);
	if (!from[0] || !number[0])
		return -1;
	url_enc(path, sizeof path, from);
	strcat(path, "&to=");
	url_enc(path, sizeof path, number);
	strcat(path, "&info=");
	url_enc(path, sizeof path, text);
	http_get(path, buf, sizeof buf);
	if (!http_ok(buf))
		return -1;
	pthread_mutex_lock(&lock);
	post(0, 10022, "{\"reason\":0,\"seqNum\":%d}", ++msgSeq);
	pthread_mutex_unlock(&lock);
	return 0;
}

jstring JNIFN(GalnefenGetUniqueId)(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, uniqueId);
}

jint JNIFN(GalnefenSetUniqueId)(JNIEnv *env, jclass cls, jstring id) {
	copy_jstring(env, id, uniqueId, sizeof uniqueId);
	return 0;
}

/* Settings, frames and the video renderer: taken, nothing to do on this device. */
jint JNIFN(EnableCamera)(JNIEnv *env, jclass cls, jboolean enable) { return 0; }
void JNIFN(SetCalibrationProperty)(JNIEnv *env, jclass cls, jint value) {}
void JNIFN(SetExtIntProperty)(JNIEnv *env, jclass cls, jint key, jint value) {}
void JNIFN(SetExtStrProperty)(JNIEnv *env, jclass cls, jint key, jstring value) {}
void JNIFN(PushFrame)(JNIEnv *env, jclass cls, jlong context, jbyteArray frame) {}
void JNIFN(PushFrame4Stop)(JNIEnv *env, jclass cls) {}
void JNIFN(InitVcoreSdk)(JNIEnv *env, jclass cls, jobject surface) {}
void JNIFN(UninitVcoreSdk)(JNIEnv *env, jclass cls) {}
jint JNIFN(GalnefenProcessNetChange)(JNIEnv *env, jclass cls, jstring host) { return 0; }
jint JNIFN(GalnefenSetRootFilePath)(JNIEnv *env, jclass cls, jstring path) { return 0; }

jint JNIFN(GalnefenSendShortMsg)(JNIEnv *env, jclass cls, jstring dstnum, jstring msg) {
	char number[64], text[1024], from[64], path[4096] = "/device/shortMsg?from=", ans[512];
	int ret = 0, id = 0;
	copy_jstring(env, dstnum, number, sizeof number);
	copy_jstring(env, msg, text, sizeof text);
	pthread_mutex_lock(&lock);
	if (!logged)
		ret = -2;
	else if (!number[0])
		ret = -3;
	else
		id = ++msgSeq;
	snprintf(from, sizeof from, "%s", myNumber);
	pthread_mutex_unlock(&lock);
	if (ret)
		return ret;
	url_enc(path, sizeof path, from);
	strcat(path, "&to=");
	url_enc(path, sizeof path, number);
	strcat(path, "&text=");
	url_enc(path, sizeof path, text);
	http_get(path, ans, sizeof ans);
	pthread_mutex_lock(&lock);
	post(50, 10042, "{\"msgId\":%d,\"reason\":%d}", id, http_ok(ans) ? 0 : -1);
	pthread_mutex_unlock(&lock);
	return 0;
}

/* The device's log upload: this device keeps no log to send; it reports the upload done (10046). */
jint JNIFN(GalnefenUpLoadLog)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	post(100, 10046, "{\"reason\":0}");
	pthread_mutex_unlock(&lock);
	return 0;
}

/* Not part of this device. */
NOT_HERE(GalnefenRegister, jstring a, jstring b)
NOT_HERE(GalnefenUnRegister, jstring a, jstring b, jstring c)
NOT_HERE(GalnefenLoginWithToken, jstring a, jstring b, jstring c, jstring d, jstring e)
NOT_HERE(GalnefenAcdMakeCall, jstring a, jint b, jstring c, jstring d, jint e, jint f)
NOT_HERE(GalnefenSetBusy, jboolean a)
NOT_HERE(UserCallReq, jstring a, jstring b, jint c)
NOT_HERE(GalnefenOccupyingAgent, jstring a, jstring b, jint c, jstring d)
NOT_HERE(GalnefenOccupyingAgentEvent, jstring a, jstring b, jint c, jstring d)
NOT_HERE(GalnefenAcdOccupyingAgent, jstring a, jstring b, jint c, jstring d, jint e)
NOT_HERE(AssocateAgent, jstring a, jstring b, jstring c)
NOT_HERE(UnAssocateAgent, jstring a, jstring b)
NOT_HERE(GalnefenReleaseAgent, jstring a, jstring b)
NOT_HERE(GalnefenIMUpLoadFile, jstring a, jint b, jstring c)
NOT_HERE(GalnefenIMSendMessage, jstring a, jstring b, jobjectArray c, jint d, jstring e, jstring f, jstring g)
NOT_HERE(GalnefenCheckMsg)
NOT_HERE(GalnefenGetAccessNumQueueSize, jstring a)
NOT_HERE(GalnefenGetAgentStatus)
NOT_HERE(GalnefenSendGroupMessage, jstring a, jstring b, jstring c, jstring d, jstring e)
NOT_HERE(IMSendMessageComb, jstring a, jstring b, jobjectArray c, jint d, jstring e, jstring f, jstring g, jint h, jint i)
NOT_HERE(GalnefenGroupCreate, jstring a, jstring b, jstring c)
NOT_HERE(GalnefenGroupUpdate, jstring a, jstring b, jstring c)
NOT_HERE(GalnefenGroupAddUsers, jstring a, jstring b)
NOT_HERE(GalnefenGroupDelUsers, jstring a, jstring b)
NOT_HERE(GalnefenGroupQuit, jstring a, jstring b)
NOT_HERE(GalnefenGroupDelete, jstring a)
NOT_HERE(GalnefenGroupQueryDetail, jstring a)
NOT_HERE(GalnefenGroupGetAll)
NOT_HERE(GalnefenStartRecord, jint a, jboolean b)
NOT_HERE(GalnefenStopRecord, jint a)
NOT_HERE(GalnefenTakePicture, jint a, jint b)
