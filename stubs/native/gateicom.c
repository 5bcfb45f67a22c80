/*
 * gateicom.c - STAND-IN for the native library "gateicom" of co.normelia.rtp_intercom_android.
 *
 * The real library (an RTSP/RTP engine with OpenSL ES audio) cannot be had, so this small JNI
 * library does what the Java side needs of it on a JVM (Robolectric), with plain sockets and
 * pthreads:
 *   - GateByteBuffer: malloc'd direct buffers;
 *   - AudioEngine, TaskQueueRef: opaque references (no audio device is opened);
 *   - GateConnection / GateConnectionRaw: TCP and UDP sockets, each read by its own thread that
 *     calls back onOpened / onData / onClosed / onError;
 *   - RTSPDemuxer: receives RTP over UDP or over the RTSP connection (TCP interleaved '$'
 *     frames), rebuilds H.264 access units (single NAL, STAP-A, FU-A) into the packets that Java
 *     queues, keeps the SPS/PPS it sees, and counts packets, losses and dropped frames;
 *   - RTPAudioPlayer: counts the audio packets of its payload type and derives a media time from
 *     their RTP timestamps (nothing is played);
 *   - MicTransmitter: sends RTP of a generated 440 Hz tone (G.711 mu-law, or A-law) to the
 *     announced server port; there is no microphone.
 * Left out: jitter-buffer delay and reordering (the duration is only stored), RTCP reports,
 * audio decoding/output, real microphone capture, and the async-error callbacks.
 * Set GATEICOM_LOG=1 in the environment to get one line of counters per demuxer on stderr.
 *
 * Every reference handed to Java is an id in a registry (never a pointer), so a stale, repeated
 * or finalizer-time delete is harmless. Objects are reference counted; a connection is shut down
 * when its last user (a Java handle or a demuxer) lets go of it.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <errno.h>
#include <math.h>
#include <time.h>
#include <unistd.h>
#include <poll.h>
#include <netdb.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <arpa/inet.h>

#define FN(cls, name) Java_co_normelia_rtp_1intercom_1android_##cls##_##name

static JavaVM *g_vm;
static int g_log;

#define LOG(...) do { if (g_log) { fprintf(stderr, "gateicom: " __VA_ARGS__); fputc('\n', stderr); } } while (0)

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    g_log = getenv("GATEICOM_LOG") != NULL;
    return JNI_VERSION_1_6;
}

static JNIEnv *attach_thread(const char *name) {
    JNIEnv *env = NULL;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, (char *) name, NULL };
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, &args) != JNI_OK) return NULL;
    return env;
}

static void clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void throw_runtime(JNIEnv *env, const char *msg) {
    jclass cls = (*env)->FindClass(env, "java/lang/RuntimeException");
    if (cls) (*env)->ThrowNew(env, cls, msg);
}

static int64_t now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* ---------------------------------------------------------------- objects and registry */

struct obj {
    int refs;
    void (*destroy)(struct obj *);
};

static void obj_get(struct obj *o) { __atomic_add_fetch(&o->refs, 1, __ATOMIC_ACQ_REL); }

static void obj_put(struct obj *o) {
    if (o && __atomic_sub_fetch(&o->refs, 1, __ATOMIC_ACQ_REL) == 0) o->destroy(o);
}

static void plain_destroy(struct obj *o) { free(o); }

static struct obj *plain_new(void) {
    struct obj *o = calloc(1, sizeof *o);
    o->refs = 1;
    o->destroy = plain_destroy;
    return o;
}

enum { T_ENGINE = 1, T_TASKQ, T_RAW, T_WRAP, T_DEMUX, T_APLAYER, T_MIC };

struct hent { jlong id; int type; struct obj *o; };

static pthread_mutex_t g_reg_mu = PTHREAD_MUTEX_INITIALIZER;
static struct hent *g_reg;
static size_t g_reg_n, g_reg_cap;
static jlong g_next_id = 1;

/* Registers o; the caller's reference to o now belongs to the registry entry. */
static jlong reg_add(int type, struct obj *o) {
    pthread_mutex_lock(&g_reg_mu);
    if (g_reg_n == g_reg_cap) {
        size_t cap = g_reg_cap ? g_reg_cap * 2 : 64;
        struct hent *n = realloc(g_reg, cap * sizeof *n);
        if (!n) { pthread_mutex_unlock(&g_reg_mu); obj_put(o); return 0; }
        g_reg = n;
        g_reg_cap = cap;
    }
    jlong id = g_next_id++;
    g_reg[g_reg_n].id = id;
    g_reg[g_reg_n].type = type;
    g_reg[g_reg_n].o = o;
    g_reg_n++;
    pthread_mutex_unlock(&g_reg_mu);
    return id;
}

static long reg_index(jlong id, int type) {
    for (size_t i = 0; i < g_reg_n; i++)
        if (g_reg[i].id == id && g_reg[i].type == type) return (long) i;
    return -1;
}

/* Returns the object with one more reference (release with obj_put), or NULL. */
static struct obj *reg_get(jlong id, int type) {
    if (id == 0) return NULL;
    pthread_mutex_lock(&g_reg_mu);
    long i = reg_index(id, type);
    struct obj *o = i >= 0 ? g_reg[i].o : NULL;
    if (o) obj_get(o);
    pthread_mutex_unlock(&g_reg_mu);
    return o;
}

/* Removes the entry and hands its reference to the caller, or returns NULL. */
static struct obj *reg_remove(jlong id, int type) {
    if (id == 0) return NULL;
    pthread_mutex_lock(&g_reg_mu);
    long i = reg_index(id, type);
    struct obj *o = NULL;
    if (i >= 0) {
        o = g_reg[i].o;
        g_reg[i] = g_reg[--g_reg_n];
    }
    pthread_mutex_unlock(&g_reg_mu);
    return o;
}

/* ---------------------------------------------------------------- GateByteBuffer */

#define GBB_HDR 16
static const uint64_t GBB_MAGIC = 0x6761746562756621ULL;

static void *gbb_alloc(size_t size) {
    unsigned char *p = malloc(size + GBB_HDR);
    if (!p) return NULL;
    memcpy(p, &GBB_MAGIC, sizeof GBB_MAGIC);
    return p + GBB_HDR;
}

/* Frees only memory that gbb_alloc made; anything else is left alone rather than crashing. */
static void gbb_free(void *addr) {
    if (!addr) return;
    unsigned char *p = (unsigned char *) addr - GBB_HDR;
    if (memcmp(p, &GBB_MAGIC, sizeof GBB_MAGIC) != 0) return;
    memset(p, 0, sizeof GBB_MAGIC);
    free(p);
}

JNIEXPORT jobject JNICALL FN(GateByteBuffer, allocateDirectBuffer)(JNIEnv *env, jobject self, jlong size) {
    (void) self;
    if (size < 0) size = 0;
    void *p = gbb_alloc((size_t) size);
    if (!p) { throw_runtime(env, "gateicom: out of memory"); return NULL; }
    jobject bb = (*env)->NewDirectByteBuffer(env, p, size);
    if (!bb) gbb_free(p);
    return bb;
}

JNIEXPORT void JNICALL FN(GateByteBuffer, freeDirectBuffer)(JNIEnv *env, jobject self, jobject buf) {
    (void) self;
    if (buf) gbb_free((*env)->GetDirectBufferAddress(env, buf));
}

/* ---------------------------------------------------------------- AudioEngine, TaskQueueRef */

JNIEXPORT jlong JNICALL FN(AudioEngine, createOpenSLESRef)(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    return reg_add(T_ENGINE, plain_new());
}

JNIEXPORT void JNICALL FN(AudioEngine, destroyOpenSLES)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    obj_put(reg_remove(ref, T_ENGINE));
}

JNIEXPORT void JNICALL FN(TaskQueueRef, deleteRefNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    obj_put(reg_remove(ref, T_TASKQ));
}

/* ---------------------------------------------------------------- connections */

enum { C_TCP = 1, C_UDP, C_CHAN };
enum { PS_START, PS_HDR, PS_BODY, PS_ILHDR, PS_ILDATA };

struct demux;

struct conn {
    struct obj o;
    int kind;
    pthread_mutex_t mu;     /* users, closing, listener, dm */
    pthread_mutex_t wmu;    /* serialises writes */
    int fd;
    char host[256];
    int port;
    int users;
    int opened;
    int closing;
    int64_t linger_until;   /* force-close time (ms, monotonic) once its demuxer is gone; 0 = none */
    jweak listener;         /* the Java GateConnection, weakly held */
    jlong listener_owner;   /* the wrapper handle that set it */
    jmethodID m_opened, m_closed, m_data, m_error;
    struct demux *dm;       /* receives this socket's RTP/RTCP (holds a reference) */
    struct conn *parent;    /* C_CHAN: the RTSP connection carrying the channel */
    int channel;
    int il_parse;           /* RTSP connection of a demuxer: split '$' frames from RTSP text */
    int ps;
    uint32_t win;
    char hdr[8192];
    size_t hdrlen;
    long body_left;
    unsigned char ilhdr[4];
    int ilhave;
    unsigned char *ilbuf;
    size_t illen, ilneed;
};

static void demux_input(struct demux *dm, struct conn *c, int channel, const unsigned char *d, size_t n);

static void conn_destroy(struct obj *o) {
    struct conn *c = (struct conn *) o;
    if (c->fd >= 0) close(c->fd);
    if (c->parent) obj_put(&c->parent->o);
    if (c->dm) obj_put((struct obj *) c->dm);
    free(c->ilbuf);
    pthread_mutex_destroy(&c->mu);
    pthread_mutex_destroy(&c->wmu);
    free(c);
}

/* A new connection with one reference and one user, both the caller's. */
static struct conn *conn_new(int kind, const char *host, int port) {
    struct conn *c = calloc(1, sizeof *c);
    c->o.refs = 1;
    c->o.destroy = conn_destroy;
    c->kind = kind;
    c->fd = -1;
    c->users = 1;
    pthread_mutex_init(&c->mu, NULL);
    pthread_mutex_init(&c->wmu, NULL);
    if (host) snprintf(c->host, sizeof c->host, "%s", host);
    c->port = port;
    return c;
}

static void conn_user_add(struct conn *c) {
    pthread_mutex_lock(&c->mu);
    c->users++;
    pthread_mutex_unlock(&c->mu);
    obj_get(&c->o);
}

static void conn_shutdown_locked(struct conn *c) {
    if (!c->closing) {
        __atomic_store_n(&c->closing, 1, __ATOMIC_RELEASE);
        if (c->fd >= 0) shutdown(c->fd, SHUT_RDWR);
    }
}

static void conn_user_drop(JNIEnv *env, struct conn *c) {
    jweak l = NULL;
    pthread_mutex_lock(&c->mu);
    if (--c->users <= 0) {
        conn_shutdown_locked(c);
        l = c->listener;
        c->listener = NULL;
        c->listener_owner = 0;
    }
    pthread_mutex_unlock(&c->mu);
    if (l && env) (*env)->DeleteWeakGlobalRef(env, l);
    obj_put(&c->o);
}

/* A new handle for Java: one more user, owned by the registry entry. */
static jlong conn_handle(struct conn *c, int type) {
    conn_user_add(c);
    return reg_add(type, &c->o);
}

static void conn_set_listener(JNIEnv *env, struct conn *c, jobject obj, jlong owner) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mo = (*env)->GetMethodID(env, cls, "onOpened", "()V");
    jmethodID mc = (*env)->GetMethodID(env, cls, "onClosed", "()V");
    jmethodID md = (*env)->GetMethodID(env, cls, "onData", "(Ljava/nio/ByteBuffer;)V");
    jmethodID me = (*env)->GetMethodID(env, cls, "onError", "(Ljava/lang/String;)V");
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return; }
    jweak w = (*env)->NewWeakGlobalRef(env, obj);
    pthread_mutex_lock(&c->mu);
    jweak old = c->listener;
    c->listener = w;
    c->listener_owner = owner;
    c->m_opened = mo; c->m_closed = mc; c->m_data = md; c->m_error = me;
    pthread_mutex_unlock(&c->mu);
    if (old) (*env)->DeleteWeakGlobalRef(env, old);
}

static void conn_clear_listener(JNIEnv *env, struct conn *c, jlong owner) {
    jweak l = NULL;
    pthread_mutex_lock(&c->mu);
    if (c->listener_owner == owner) {
        l = c->listener;
        c->listener = NULL;
        c->listener_owner = 0;
    }
    pthread_mutex_unlock(&c->mu);
    if (l) (*env)->DeleteWeakGlobalRef(env, l);
}

/* A local reference to the live listener (or NULL) and the method to call on it. */
static jobject conn_listener(JNIEnv *env, struct conn *c, int which, jmethodID *m, jlong *owner) {
    jobject l = NULL;
    pthread_mutex_lock(&c->mu);
    if (c->listener) {
        l = (*env)->NewLocalRef(env, c->listener);
        *m = which == 0 ? c->m_opened : which == 1 ? c->m_closed : which == 2 ? c->m_data : c->m_error;
        if (owner) *owner = c->listener_owner;
    }
    pthread_mutex_unlock(&c->mu);
    return l;
}

static void cb_simple(JNIEnv *env, struct conn *c, int which, jlong *owner) {
    jmethodID m;
    jobject l = conn_listener(env, c, which, &m, owner);
    if (!l) return;
    (*env)->CallVoidMethod(env, l, m);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, l);
}

static void cb_error(JNIEnv *env, struct conn *c, const char *msg) {
    jmethodID m;
    jobject l = conn_listener(env, c, 3, &m, NULL);
    if (!l) return;
    jstring s = (*env)->NewStringUTF(env, msg);
    (*env)->CallVoidMethod(env, l, m, s);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, l);
}

/* Hands bytes to GateConnection.onData in a fresh GateByteBuffer that Java frees. */
static void cb_data(JNIEnv *env, struct conn *c, const unsigned char *d, size_t n) {
    if (n == 0) return;
    jmethodID m;
    jobject l = conn_listener(env, c, 2, &m, NULL);
    if (!l) return;
    void *p = gbb_alloc(n);
    if (p) {
        memcpy(p, d, n);
        jobject bb = (*env)->NewDirectByteBuffer(env, p, (jlong) n);
        if (bb) {
            (*env)->CallVoidMethod(env, l, m, bb);
            clear_exception(env);
            (*env)->DeleteLocalRef(env, bb);
        } else {
            clear_exception(env);
            gbb_free(p);
        }
    }
    (*env)->DeleteLocalRef(env, l);
}

static struct demux *conn_demux(struct conn *c) {
    pthread_mutex_lock(&c->mu);
    struct demux *dm = c->dm;
    if (dm) obj_get((struct obj *) dm);
    pthread_mutex_unlock(&c->mu);
    return dm;
}

static void conn_set_demux(struct conn *c, struct demux *dm) {
    if (dm) obj_get((struct obj *) dm);
    pthread_mutex_lock(&c->mu);
    struct demux *old = c->dm;
    c->dm = dm;
    pthread_mutex_unlock(&c->mu);
    if (old) obj_put((struct obj *) old);
}

static void content_length_from_header(struct conn *c) {
    c->hdr[c->hdrlen < sizeof c->hdr ? c->hdrlen : sizeof c->hdr - 1] = 0;
    char *p = strcasestr(c->hdr, "\ncontent-length:");
    c->body_left = p ? strtol(p + 16, NULL, 10) : 0;
    if (c->body_left < 0) c->body_left = 0;
}

/*
 * RTSP connection of a demuxer: RTSP text goes to onData, '$' <channel> <len16> frames go to the
 * demuxer. Frames start only at a message boundary.
 */
static void tcp_split(JNIEnv *env, struct conn *c, const unsigned char *p, size_t n) {
    unsigned char *text = malloc(n);
    size_t tn = 0, i = 0;
    while (i < n) {
        switch (c->ps) {
        case PS_START:
            if (p[i] == '$') {
                cb_data(env, c, text, tn);
                tn = 0;
                c->ps = PS_ILHDR;
                c->ilhave = 0;
            } else {
                c->ps = PS_HDR;
                c->hdrlen = 0;
                c->win = 0;
            }
            break;
        case PS_HDR: {
            unsigned char b = p[i++];
            text[tn++] = b;
            if (c->hdrlen < sizeof c->hdr - 1) c->hdr[c->hdrlen++] = (char) b;
            c->win = (c->win << 8) | b;
            if (c->win == 0x0D0A0D0AU) {
                content_length_from_header(c);
                c->ps = c->body_left > 0 ? PS_BODY : PS_START;
            }
            break;
        }
        case PS_BODY: {
            size_t m = n - i;
            if ((long) m > c->body_left) m = (size_t) c->body_left;
            memcpy(text + tn, p + i, m);
            tn += m;
            i += m;
            c->body_left -= (long) m;
            if (c->body_left == 0) c->ps = PS_START;
            break;
        }
        case PS_ILHDR:
            c->ilhdr[c->ilhave++] = p[i++];
            if (c->ilhave == 4) {
                c->ilneed = ((size_t) c->ilhdr[2] << 8) | c->ilhdr[3];
                c->illen = 0;
                if (!c->ilbuf) c->ilbuf = malloc(65536);
                c->ps = c->ilneed ? PS_ILDATA : PS_START;
            }
            break;
        case PS_ILDATA: {
            size_t m = n - i;
            if (m > c->ilneed - c->illen) m = c->ilneed - c->illen;
            memcpy(c->ilbuf + c->illen, p + i, m);
            c->illen += m;
            i += m;
            if (c->illen == c->ilneed) {
                struct demux *dm = conn_demux(c);
                if (dm) {
                    demux_input(dm, c, c->ilhdr[1], c->ilbuf, c->illen);
                    obj_put((struct obj *) dm);
                }
                c->ps = PS_START;
            }
            break;
        }
        }
    }
    cb_data(env, c, text, tn);
    free(text);
}

static void *conn_thread(void *arg) {
    struct conn *c = arg;
    JNIEnv *env = attach_thread(c->kind == C_TCP ? "gateicom-tcp" : "gateicom-udp");
    unsigned char *buf = NULL;
    if (!env) goto out;
    if (c->kind == C_TCP) {
        char msg[400];
        struct addrinfo hints = { 0 }, *ai = NULL;
        char port[16];
        hints.ai_socktype = SOCK_STREAM;
        snprintf(port, sizeof port, "%d", c->port);
        int err = c->fd < 0 ? -1 : getaddrinfo(c->host, port, &hints, &ai);
        if (err == 0 && connect(c->fd, ai->ai_addr, ai->ai_addrlen) == 0) {
            freeaddrinfo(ai);
        } else {
            if (ai) freeaddrinfo(ai);
            if (!__atomic_load_n(&c->closing, __ATOMIC_ACQUIRE)) {
                snprintf(msg, sizeof msg, "Cannot connect to %s:%d: %s", c->host, c->port,
                         err == 0 ? strerror(errno) : c->fd < 0 ? "no socket" : gai_strerror(err));
                cb_error(env, c, msg);
            }
            goto out;
        }
        int one = 1;
        setsockopt(c->fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
        cb_simple(env, c, 0, NULL);
    }
    buf = malloc(65536);
    for (;;) {
        if (__atomic_load_n(&c->closing, __ATOMIC_ACQUIRE)) break;
        int64_t linger = __atomic_load_n(&c->linger_until, __ATOMIC_ACQUIRE);
        if (linger && now_ms() >= linger) {
            pthread_mutex_lock(&c->mu);
            conn_shutdown_locked(c);
            pthread_mutex_unlock(&c->mu);
            break;
        }
        struct pollfd pfd = { c->fd, POLLIN, 0 };
        int r = poll(&pfd, 1, 100);
        if (r < 0 && errno == EINTR) continue;
        if (r < 0) break;
        if (r == 0) continue;
        if (c->kind == C_TCP) {
            ssize_t n = recv(c->fd, buf, 65536, 0);
            if (n > 0) {
                if (c->il_parse) tcp_split(env, c, buf, (size_t) n);
                else cb_data(env, c, buf, (size_t) n);
                continue;
            }
            if (n < 0 && (errno == EINTR || errno == EAGAIN)) continue;
            if (__atomic_load_n(&c->closing, __ATOMIC_ACQUIRE)) break;
            if (n == 0) {
                /* Remote close: Java zeroes its handle in onClosed, so the wrapper is deleted here. */
                jlong owner = 0;
                cb_simple(env, c, 1, &owner);
                struct obj *o = reg_remove(owner, T_WRAP);
                if (o) {
                    conn_clear_listener(env, c, owner);
                    conn_user_drop(env, (struct conn *) o);
                }
            } else {
                char msg[200];
                snprintf(msg, sizeof msg, "Connection error: %s", strerror(errno));
                cb_error(env, c, msg);
            }
            break;
        } else {
            ssize_t n = recvfrom(c->fd, buf, 65536, 0, NULL, NULL);
            if (n > 0) {
                struct demux *dm = conn_demux(c);
                if (dm) {
                    demux_input(dm, c, -1, buf, (size_t) n);
                    obj_put((struct obj *) dm);
                }
            }
            /* Errors such as ECONNREFUSED after a hole punch are ignored; closing ends the loop. */
        }
    }
out:
    free(buf);
    if (env) (*g_vm)->DetachCurrentThread(g_vm);
    obj_put(&c->o);
    return NULL;
}

static int resolve(const char *host, int port, int socktype, int passive, struct sockaddr_storage *ss, socklen_t *len) {
    struct addrinfo hints = { 0 }, *ai = NULL;
    char p[16];
    hints.ai_socktype = socktype;
    hints.ai_flags = passive ? AI_PASSIVE : 0;
    snprintf(p, sizeof p, "%d", port);
    if (getaddrinfo(host && *host ? host : NULL, p, &hints, &ai) != 0 || !ai) return -1;
    memcpy(ss, ai->ai_addr, ai->ai_addrlen);
    *len = ai->ai_addrlen;
    freeaddrinfo(ai);
    return 0;
}

static void start_thread(void *(*fn)(void *), void *arg) {
    pthread_t t;
    pthread_attr_t a;
    pthread_attr_init(&a);
    pthread_attr_setdetachstate(&a, PTHREAD_CREATE_DETACHED);
    pthread_create(&t, &a, fn, arg);
    pthread_attr_destroy(&a);
}

/* TCP: make the socket now, connect on the reader thread (which then calls onOpened).
   UDP: bind to host:port now, so the local port is known when open returns. */
static void conn_open(struct conn *c) {
    pthread_mutex_lock(&c->mu);
    if (c->opened || c->closing || c->kind == C_CHAN) { pthread_mutex_unlock(&c->mu); return; }
    c->opened = 1;
    struct sockaddr_storage ss;
    socklen_t len;
    if (c->kind == C_TCP) {
        if (resolve(c->host, c->port, SOCK_STREAM, 0, &ss, &len) == 0)
            c->fd = socket(ss.ss_family, SOCK_STREAM | SOCK_CLOEXEC, 0);
    } else if (resolve(c->host, c->port, SOCK_DGRAM, 1, &ss, &len) == 0) {
        c->fd = socket(ss.ss_family, SOCK_DGRAM | SOCK_CLOEXEC, 0);
        int size = 1 << 20;
        if (c->fd >= 0) setsockopt(c->fd, SOL_SOCKET, SO_RCVBUF, &size, sizeof size);
        if (c->fd >= 0 && bind(c->fd, (struct sockaddr *) &ss, len) != 0) {
            LOG("cannot bind UDP %s:%d: %s", c->host, c->port, strerror(errno));
            close(c->fd);
            c->fd = -1;
        }
    }
    pthread_mutex_unlock(&c->mu);
    if (c->kind == C_UDP && c->fd < 0) return;
    obj_get(&c->o);
    start_thread(conn_thread, c);
}

static struct conn *conn_fd_owner(struct conn *c) { return c->kind == C_CHAN ? c->parent : c; }

static jstring addr_string(JNIEnv *env, struct conn *c, int local) {
    c = conn_fd_owner(c);
    char s[INET6_ADDRSTRLEN] = "";
    struct sockaddr_storage ss;
    socklen_t len = sizeof ss;
    if (c && c->fd >= 0 && (local ? getsockname(c->fd, (struct sockaddr *) &ss, &len)
                                  : getpeername(c->fd, (struct sockaddr *) &ss, &len)) == 0) {
        if (ss.ss_family == AF_INET) inet_ntop(AF_INET, &((struct sockaddr_in *) &ss)->sin_addr, s, sizeof s);
        else if (ss.ss_family == AF_INET6) inet_ntop(AF_INET6, &((struct sockaddr_in6 *) &ss)->sin6_addr, s, sizeof s);
    }
    return (*env)->NewStringUTF(env, s);
}

static int addr_port(struct conn *c, int local) {
    c = conn_fd_owner(c);
    struct sockaddr_storage ss;
    socklen_t len = sizeof ss;
    if (!c || c->fd < 0 || (local ? getsockname(c->fd, (struct sockaddr *) &ss, &len)
                                  : getpeername(c->fd, (struct sockaddr *) &ss, &len)) != 0) return 0;
    if (ss.ss_family == AF_INET) return ntohs(((struct sockaddr_in *) &ss)->sin_port);
    if (ss.ss_family == AF_INET6) return ntohs(((struct sockaddr_in6 *) &ss)->sin6_port);
    return 0;
}

static int conn_send(struct conn *c, const void *d, size_t n) {
    c = conn_fd_owner(c);
    if (!c || c->fd < 0 || __atomic_load_n(&c->closing, __ATOMIC_ACQUIRE)) return -1;
    pthread_mutex_lock(&c->wmu);
    const char *p = d;
    while (n > 0) {
        ssize_t w = send(c->fd, p, n, MSG_NOSIGNAL);
        if (w < 0 && errno == EINTR) continue;
        if (w <= 0) { pthread_mutex_unlock(&c->wmu); return -1; }
        p += w;
        n -= (size_t) w;
    }
    pthread_mutex_unlock(&c->wmu);
    return 0;
}

/* ----- GateConnection (handles of type T_WRAP carry the Java listener) */

static jlong new_wrapper(JNIEnv *env, jobject self, struct conn *c, int with_listener) {
    jlong id = conn_handle(c, T_WRAP);
    if (with_listener && id) conn_set_listener(env, c, self, id);
    return id;
}

JNIEXPORT jlong JNICALL FN(GateConnection, createTCPRef)(JNIEnv *env, jobject self, jstring host, jint port) {
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    struct conn *c = conn_new(C_TCP, h, port);
    (*env)->ReleaseStringUTFChars(env, host, h);
    jlong id = new_wrapper(env, self, c, 1);
    conn_user_drop(env, c);   /* the creator's user: the wrapper now holds the connection */
    return id;
}

JNIEXPORT jlong JNICALL FN(GateConnection, createUDPRef)(JNIEnv *env, jobject self, jstring host, jint port, jlong tq) {
    (void) tq;   /* one reader thread per socket; task queues are only tokens here */
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    struct conn *c = conn_new(C_UDP, h, port);
    (*env)->ReleaseStringUTFChars(env, host, h);
    jlong id = new_wrapper(env, self, c, 0);   /* UDP data goes to a demuxer, never to onData */
    conn_user_drop(env, c);
    return id;
}

JNIEXPORT jlong JNICALL FN(GateConnection, setupPreexistingNativeRef)(JNIEnv *env, jobject self, jlong raw) {
    struct conn *c = (struct conn *) reg_get(raw, T_RAW);
    if (!c) return 0;
    jlong id = new_wrapper(env, self, c, c->kind == C_TCP);
    obj_put(&c->o);
    return id;
}

JNIEXPORT jlong JNICALL FN(GateConnection, getRawConnectionRef)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct conn *c = (struct conn *) reg_get(ref, T_WRAP);
    if (!c) return 0;
    jlong id = conn_handle(c, T_RAW);
    obj_put(&c->o);
    return id;
}

JNIEXPORT void JNICALL FN(GateConnection, deleteRef)(JNIEnv *env, jobject self, jlong ref) {
    (void) self;
    struct conn *c = (struct conn *) reg_remove(ref, T_WRAP);
    if (!c) return;
    conn_clear_listener(env, c, ref);
    conn_user_drop(env, c);
}

JNIEXPORT void JNICALL FN(GateConnection, writeStringNative)(JNIEnv *env, jobject self, jlong ref, jstring str) {
    (void) self;
    struct conn *c = (struct conn *) reg_get(ref, T_WRAP);
    if (!c) { throw_runtime(env, "Socket is closed."); return; }
    const char *s = (*env)->GetStringUTFChars(env, str, NULL);
    int r = s ? conn_send(c, s, strlen(s)) : -1;
    if (s) (*env)->ReleaseStringUTFChars(env, str, s);
    obj_put(&c->o);
    if (r != 0) throw_runtime(env, "Write failed: connection is closed.");
}

JNIEXPORT void JNICALL FN(GateConnection, writeBufferNative)(JNIEnv *env, jobject self, jlong ref, jobject buf) {
    (void) self;
    unsigned char *p = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    if (!p) { throw_runtime(env, "A direct buffer is required."); return; }
    jclass bc = (*env)->FindClass(env, "java/nio/Buffer");
    jint pos = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, bc, "position", "()I"));
    jint lim = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, bc, "limit", "()I"));
    if ((*env)->ExceptionCheck(env)) return;
    struct conn *c = (struct conn *) reg_get(ref, T_WRAP);
    if (!c) { throw_runtime(env, "Socket is closed."); return; }
    int r = lim > pos ? conn_send(c, p + pos, (size_t) (lim - pos)) : 0;
    obj_put(&c->o);
    if (r != 0) throw_runtime(env, "Write failed: connection is closed.");
}

/* ----- GateConnectionRaw (handles of type T_RAW) */

#define WITH_RAW(ref, dflt, expr) do { \
        struct conn *c = (struct conn *) reg_get(ref, T_RAW); \
        if (!c) return dflt; \
        __typeof__(dflt) r_ = (expr); \
        obj_put(&c->o); \
        return r_; } while (0)

JNIEXPORT jstring JNICALL FN(GateConnectionRaw, getRemoteAddressNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) self;
    WITH_RAW(ref, (jstring) NULL, addr_string(env, c, 0));
}

JNIEXPORT jstring JNICALL FN(GateConnectionRaw, getLocalAddressNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) self;
    WITH_RAW(ref, (jstring) NULL, addr_string(env, c, 1));
}

JNIEXPORT jint JNICALL FN(GateConnectionRaw, getRemotePortNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    WITH_RAW(ref, (jint) 0, addr_port(c, 0));
}

JNIEXPORT jint JNICALL FN(GateConnectionRaw, getLocalPortNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    WITH_RAW(ref, (jint) 0, addr_port(c, 1));
}

JNIEXPORT void JNICALL FN(GateConnectionRaw, openNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct conn *c = (struct conn *) reg_get(ref, T_RAW);
    if (!c) return;
    conn_open(c);
    obj_put(&c->o);
}

/* Closing a handle ends its use of the socket; the socket shuts when no user is left. */
JNIEXPORT void JNICALL FN(GateConnectionRaw, closeNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) self;
    struct conn *c = (struct conn *) reg_remove(ref, T_RAW);
    if (c) conn_user_drop(env, c);
}

JNIEXPORT void JNICALL FN(GateConnectionRaw, deleteRef)(JNIEnv *env, jobject self, jlong ref) {
    (void) self;
    struct conn *c = (struct conn *) reg_remove(ref, T_RAW);
    if (c) conn_user_drop(env, c);
}

JNIEXPORT jlong JNICALL FN(GateConnectionRaw, getReadTaskQueueRefNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct obj *c = reg_get(ref, T_RAW);
    if (!c) return 0;
    obj_put(c);
    return reg_add(T_TASKQ, plain_new());
}

/* ---------------------------------------------------------------- RTSPDemuxer */

enum { CODEC_NOTSET = 0, CODEC_MULAW, CODEC_ALAW, CODEC_H264 };
#define MAXTRK 4
#define F_KEY 1
#define F_ERR 2

struct qpkt {
    jobject obj;            /* global ref to the NPacketPool.NPacket */
    int64_t *npkt;          /* its 5 native-order longs: PTS, DTS, duration, flags, used bytes */
    unsigned char *buf;
    size_t cap, used;
    int64_t pts, flags;
    struct qpkt *next;
};

struct track {
    int used, pt, codec, clock;
    struct conn *rtp, *rtcp;
    int interleaved, rtp_ch, rtcp_ch;
    struct sockaddr_storage src;
    socklen_t srclen;
    int have_src, src_rtp_port, src_rtcp_port, udp;
    struct qpkt *free_head, *ready_head;
    struct qpkt *cur;
    int in_au, fu_active;
    uint32_t au_ts;
    int have_seq;
    uint16_t next_seq;
    int have_ts;
    uint32_t last_ts;
    int64_t ext_ts;
    unsigned char *csi[2];
    size_t csi_len[2];
    int audio_playing, have_play_base;
    int64_t play_base;
    uint64_t n_rtp, n_bytes, n_rtcp, n_lost, n_au, n_au_dropped, n_au_read, n_audio_played;
};

struct demux {
    struct obj o;
    pthread_mutex_t mu;
    pthread_cond_t cv;
    struct conn *rtsp;
    struct conn *chans[256];
    struct track t[MAXTRK];
    unsigned char timed_out[128];
    int started, stopped, dead;
    jlong jitter_ms;
};

static void demux_destroy(struct obj *o) {
    struct demux *dm = (struct demux *) o;
    pthread_mutex_destroy(&dm->mu);
    pthread_cond_destroy(&dm->cv);
    free(dm);
}

static struct track *find_track(struct demux *dm, int pt) {
    for (int i = 0; i < MAXTRK; i++)
        if (dm->t[i].used && dm->t[i].pt == pt) return &dm->t[i];
    return NULL;
}

static void push_tail(struct qpkt **head, struct qpkt *q) {
    q->next = NULL;
    while (*head) head = &(*head)->next;
    *head = q;
}

static struct qpkt *pop_head(struct qpkt **head) {
    struct qpkt *q = *head;
    if (q) *head = q->next;
    return q;
}

static void au_write(struct track *t, const unsigned char *d, size_t n) {
    struct qpkt *q = t->cur;
    if (!q) return;
    if (q->used + n > q->cap) {
        q->flags |= F_ERR;
        n = q->cap - q->used;
    }
    memcpy(q->buf + q->used, d, n);
    q->used += n;
}

static void keep_csi(struct track *t, int idx, const unsigned char *nal, size_t n) {
    if (t->csi[idx] && t->csi_len[idx] == n + 4 && memcmp(t->csi[idx] + 4, nal, n) == 0) return;
    free(t->csi[idx]);
    t->csi[idx] = malloc(n + 4);
    memcpy(t->csi[idx], "\0\0\0\1", 4);
    memcpy(t->csi[idx] + 4, nal, n);
    t->csi_len[idx] = n + 4;
}

static void au_nal(struct track *t, const unsigned char *nal, size_t n) {
    if (n == 0) return;
    int type = nal[0] & 0x1f;
    if (type == 7) keep_csi(t, 0, nal, n);
    if (type == 8) keep_csi(t, 1, nal, n);
    if (t->cur && type == 5) t->cur->flags |= F_KEY;
    au_write(t, (const unsigned char *) "\0\0\0\1", 4);
    au_write(t, nal, n);
}

static void au_begin(struct track *t, uint32_t ts) {
    t->in_au = 1;
    t->au_ts = ts;
    t->fu_active = 0;
    t->cur = pop_head(&t->free_head);
    if (t->cur) {
        t->cur->used = 0;
        t->cur->flags = 0;
        t->cur->pts = t->ext_ts;
    } else {
        t->n_au_dropped++;   /* no free packet from Java: this frame is dropped */
    }
}

static void au_finish(struct demux *dm, struct track *t) {
    struct qpkt *q = t->cur;
    t->in_au = 0;
    t->cur = NULL;
    t->fu_active = 0;
    if (!q) return;
    if (q->used == 0) { push_tail(&t->free_head, q); return; }
    q->npkt[0] = q->pts;
    q->npkt[1] = q->pts;
    q->npkt[2] = t->clock > 0 ? 90000 / t->clock : 0;
    q->npkt[3] = q->flags;
    q->npkt[4] = (int64_t) q->used;
    push_tail(&t->ready_head, q);
    t->n_au++;
    pthread_cond_broadcast(&dm->cv);
}

/* RFC 6184 depacketisation into Annex B access units: one per RTP timestamp, ended by the marker. */
static void h264_rtp(struct demux *dm, struct track *t, int marker, uint32_t ts, int lost,
                     const unsigned char *p, size_t n) {
    if (t->in_au && ts != t->au_ts) au_finish(dm, t);
    if (!t->in_au) au_begin(t, ts);
    if (lost && t->cur) t->cur->flags |= F_ERR;
    if (n >= 1) {
        int type = p[0] & 0x1f;
        if (type >= 1 && type <= 23) {
            au_nal(t, p, n);
        } else if (type == 24) {                       /* STAP-A */
            size_t i = 1;
            while (i + 2 <= n) {
                size_t sz = ((size_t) p[i] << 8) | p[i + 1];
                i += 2;
                if (i + sz > n) break;
                au_nal(t, p + i, sz);
                i += sz;
            }
        } else if (type == 28 && n >= 2) {             /* FU-A */
            int start = p[1] & 0x80, end = p[1] & 0x40;
            if (start) {
                unsigned char hdr = (unsigned char) ((p[0] & 0xe0) | (p[1] & 0x1f));
                if (t->cur && (hdr & 0x1f) == 5) t->cur->flags |= F_KEY;
                au_write(t, (const unsigned char *) "\0\0\0\1", 4);
                au_write(t, &hdr, 1);
                t->fu_active = 1;
            } else if (!t->fu_active && t->cur) {
                t->cur->flags |= F_ERR;                /* fragment without its start */
            }
            if (t->fu_active) au_write(t, p + 2, n - 2);
            if (end) t->fu_active = 0;
        }
    }
    if (marker) au_finish(dm, t);
}

static void track_rtp(struct demux *dm, struct track *t, const unsigned char *d, size_t len) {
    if (len < 12 || (d[0] >> 6) != 2) return;
    size_t off = 12 + 4 * (size_t) (d[0] & 0x0f), end = len;
    if (d[0] & 0x10) {
        if (off + 4 > len) return;
        off += 4 + 4 * (((size_t) d[off + 2] << 8) | d[off + 3]);
    }
    if (d[0] & 0x20) {
        if (d[len - 1] > len) return;
        end -= d[len - 1];
    }
    if (off > end) return;
    int marker = d[1] >> 7, pt = d[1] & 0x7f;
    if (pt != t->pt) return;
    uint16_t seq = (uint16_t) ((d[2] << 8) | d[3]);
    uint32_t ts = ((uint32_t) d[4] << 24) | ((uint32_t) d[5] << 16) | ((uint32_t) d[6] << 8) | d[7];
    int lost = 0;
    if (t->have_seq && seq != t->next_seq) {
        lost = 1;
        t->n_lost += (uint16_t) (seq - t->next_seq);
    }
    t->have_seq = 1;
    t->next_seq = (uint16_t) (seq + 1);
    if (t->have_ts) t->ext_ts += (int32_t) (ts - t->last_ts);
    t->have_ts = 1;
    t->last_ts = ts;
    t->n_rtp++;
    t->n_bytes += end - off;
    if (t->codec == CODEC_H264) {
        h264_rtp(dm, t, marker, ts, lost, d + off, end - off);
    } else if (t->audio_playing) {
        if (!t->have_play_base) { t->have_play_base = 1; t->play_base = t->ext_ts; }
        t->n_audio_played++;
    }
}

static void demux_input(struct demux *dm, struct conn *c, int channel, const unsigned char *d, size_t n) {
    pthread_mutex_lock(&dm->mu);
    if (!dm->dead) {
        for (int i = 0; i < MAXTRK; i++) {
            struct track *t = &dm->t[i];
            if (!t->used) continue;
            int is_rtp = channel >= 0 ? t->interleaved && channel == t->rtp_ch : c == t->rtp;
            int is_rtcp = channel >= 0 ? t->interleaved && channel == t->rtcp_ch : c == t->rtcp;
            if (is_rtp) { track_rtp(dm, t, d, n); break; }
            if (is_rtcp) { t->n_rtcp++; break; }
        }
    }
    pthread_mutex_unlock(&dm->mu);
}

static struct demux *get_dm(jlong ref) { return (struct demux *) reg_get(ref, T_DEMUX); }
static void put_dm(struct demux *dm) { obj_put((struct obj *) dm); }

JNIEXPORT jlong JNICALL FN(RTSPDemuxer, createRef)(JNIEnv *env, jobject self, jstring host, jint port) {
    (void) self;
    struct demux *dm = calloc(1, sizeof *dm);
    if (!dm) return 0;
    dm->o.refs = 1;
    dm->o.destroy = demux_destroy;
    pthread_mutex_init(&dm->mu, NULL);
    pthread_condattr_t ca;
    pthread_condattr_init(&ca);
    pthread_condattr_setclock(&ca, CLOCK_MONOTONIC);
    pthread_cond_init(&dm->cv, &ca);
    pthread_condattr_destroy(&ca);
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    dm->rtsp = conn_new(C_TCP, h, port);   /* the demuxer holds its first user */
    (*env)->ReleaseStringUTFChars(env, host, h);
    dm->rtsp->il_parse = 1;
    conn_set_demux(dm->rtsp, dm);
    return reg_add(T_DEMUX, &dm->o);
}

static void track_clear(JNIEnv *env, struct track *t, struct conn **drop, int *nd) {
    struct qpkt *lists[3] = { t->free_head, t->ready_head, t->cur };
    t->cur = NULL;
    for (int l = 0; l < 3; l++) {
        struct qpkt *q = lists[l];
        while (q) {
            struct qpkt *next = l == 2 ? NULL : q->next;
            (*env)->DeleteGlobalRef(env, q->obj);
            free(q);
            q = next;
        }
    }
    free(t->csi[0]);
    free(t->csi[1]);
    if (t->rtp) drop[(*nd)++] = t->rtp;
    if (t->rtcp) drop[(*nd)++] = t->rtcp;
    memset(t, 0, sizeof *t);
}

JNIEXPORT void JNICALL FN(RTSPDemuxer, deleteRef)(JNIEnv *env, jobject self, jlong ref) {
    (void) self;
    struct demux *dm = (struct demux *) reg_remove(ref, T_DEMUX);
    if (!dm) return;
    struct conn *drop[2 * MAXTRK + 256];
    int nd = 0;
    pthread_mutex_lock(&dm->mu);
    dm->dead = dm->stopped = 1;
    pthread_cond_broadcast(&dm->cv);
    for (int i = 0; i < MAXTRK; i++) {
        struct track *t = &dm->t[i];
        if (!t->used) continue;
        LOG("demuxer %lld pt %d: %llu RTP packets (%llu payload bytes), %llu RTCP, %llu lost, "
            "%llu frames built, %llu read, %llu dropped (no free packet), %llu audio packets played",
            (long long) ref, t->pt, (unsigned long long) t->n_rtp, (unsigned long long) t->n_bytes,
            (unsigned long long) t->n_rtcp, (unsigned long long) t->n_lost, (unsigned long long) t->n_au,
            (unsigned long long) t->n_au_read, (unsigned long long) t->n_au_dropped,
            (unsigned long long) t->n_audio_played);
        track_clear(env, t, drop, &nd);
    }
    for (int i = 0; i < 256; i++) {
        if (dm->chans[i]) drop[nd++] = dm->chans[i];
        dm->chans[i] = NULL;
    }
    struct conn *rtsp = dm->rtsp;
    dm->rtsp = NULL;
    pthread_mutex_unlock(&dm->mu);
    for (int i = 0; i < nd; i++) {
        conn_set_demux(drop[i], NULL);
        conn_user_drop(env, drop[i]);
    }
    if (rtsp) {
        conn_set_demux(rtsp, NULL);
        /* RTSPClient may still be sending TEARDOWN on this socket: let it, then close it anyway. */
        __atomic_store_n(&rtsp->linger_until, now_ms() + 2000, __ATOMIC_RELEASE);
        conn_user_drop(env, rtsp);
    }
    put_dm(dm);
}

JNIEXPORT jlong JNICALL FN(RTSPDemuxer, getRTSPConnectionRef)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct demux *dm = get_dm(ref);
    if (!dm) return 0;
    pthread_mutex_lock(&dm->mu);
    struct conn *c = dm->rtsp;
    if (c) obj_get(&c->o);
    pthread_mutex_unlock(&dm->mu);
    jlong id = 0;
    if (c) {
        id = conn_handle(c, T_RAW);
        obj_put(&c->o);
    }
    put_dm(dm);
    return id;
}

JNIEXPORT void JNICALL FN(RTSPDemuxer, startDemuxer)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct demux *dm = get_dm(ref);
    if (!dm) return;
    pthread_mutex_lock(&dm->mu);
    dm->started = 1;
    dm->stopped = 0;
    pthread_mutex_unlock(&dm->mu);
    put_dm(dm);
}

JNIEXPORT void JNICALL FN(RTSPDemuxer, stopDemuxer)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct demux *dm = get_dm(ref);
    if (!dm) return;
    pthread_mutex_lock(&dm->mu);
    dm->stopped = 1;
    pthread_cond_broadcast(&dm->cv);
    pthread_mutex_unlock(&dm->mu);
    put_dm(dm);
}

/* A few bytes from each UDP socket to the server's ports, so a NAT lets the stream in. */
JNIEXPORT void JNICALL FN(RTSPDemuxer, holePunch)(JNIEnv *env, jobject self, jlong ref, jint pt) {
    (void) env; (void) self;
    static const unsigned char punch[4] = { 0xce, 0xfa, 0xed, 0xfe };
    struct demux *dm = get_dm(ref);
    if (!dm) return;
    pthread_mutex_lock(&dm->mu);
    struct track *t = find_track(dm, pt);
    if (t && t->udp && t->have_src) {
        struct sockaddr_storage ss = t->src;
        int ports[2] = { t->src_rtp_port, t->src_rtcp_port };
        struct conn *cs[2] = { t->rtp, t->rtcp };
        for (int i = 0; i < 2; i++) {
            if (!cs[i] || cs[i]->fd < 0 || ports[i] <= 0) continue;
            if (ss.ss_family == AF_INET) ((struct sockaddr_in *) &ss)->sin_port = htons((uint16_t) ports[i]);
            else ((struct sockaddr_in6 *) &ss)->sin6_port = htons((uint16_t) ports[i]);
            sendto(cs[i]->fd, punch, sizeof punch, MSG_NOSIGNAL, (struct sockaddr *) &ss, t->srclen);
        }
    }
    pthread_mutex_unlock(&dm->mu);
    put_dm(dm);
}

JNIEXPORT jlong JNICALL FN(RTSPDemuxer, getInterleavedRTPConnRefForChannel)(JNIEnv *env, jobject self, jlong ref, jint ch) {
    (void) env; (void) self;
    if (ch < 0 || ch > 255) return 0;
    struct demux *dm = get_dm(ref);
    if (!dm) return 0;
    jlong id = 0;
    pthread_mutex_lock(&dm->mu);
    if (!dm->chans[ch] && dm->rtsp) {
        struct conn *c = conn_new(C_CHAN, NULL, 0);   /* its user is the demuxer's */
        obj_get(&dm->rtsp->o);
        c->parent = dm->rtsp;
        c->channel = ch;
        dm->chans[ch] = c;
    }
    struct conn *c = dm->chans[ch];
    pthread_mutex_unlock(&dm->mu);
    if (c) id = conn_handle(c, T_RAW);
    put_dm(dm);
    return id;
}

JNIEXPORT void JNICALL FN(RTSPDemuxer, setJitterBufferDurationNative)(JNIEnv *env, jobject self, jlong ref, jlong ms) {
    (void) env; (void) self;
    struct demux *dm = get_dm(ref);
    if (!dm) return;
    dm->jitter_ms = ms;   /* stored only: packets are handed on as soon as a frame is complete */
    put_dm(dm);
}

JNIEXPORT void JNICALL FN(RTSPDemuxer, setupStream)(JNIEnv *env, jobject self, jlong ref, jint codec, jint pt,
                                                    jint clock, jlong rtpRef, jlong rtcpRef) {
    (void) self;
    if (pt < 0 || pt > 127) return;
    struct demux *dm = get_dm(ref);
    if (!dm) return;
    struct conn *rtp = (struct conn *) reg_get(rtpRef, T_RAW);
    struct conn *rtcp = (struct conn *) reg_get(rtcpRef, T_RAW);
    struct conn *drop[2 * MAXTRK];
    int nd = 0;
    if (rtp) conn_user_add(rtp);
    if (rtcp) conn_user_add(rtcp);
    pthread_mutex_lock(&dm->mu);
    struct track *t = find_track(dm, pt);
    if (t) track_clear(env, t, drop, &nd);
    for (int i = 0; !t && i < MAXTRK; i++)
        if (!dm->t[i].used) t = &dm->t[i];
    if (t) {
        t->used = 1;
        t->pt = pt;
        t->codec = codec;
        t->clock = clock;
        t->rtp = rtp;
        t->rtcp = rtcp;
        if (rtp && rtp->kind == C_CHAN) {
            t->interleaved = 1;
            t->rtp_ch = rtp->channel;
            t->rtcp_ch = rtcp && rtcp->kind == C_CHAN ? rtcp->channel : -1;
        }
    } else {
        if (rtp) drop[nd++] = rtp;
        if (rtcp) drop[nd++] = rtcp;
    }
    pthread_mutex_unlock(&dm->mu);
    if (t) {
        if (rtp && rtp->kind == C_UDP) conn_set_demux(rtp, dm);
        if (rtcp && rtcp->kind == C_UDP) conn_set_demux(rtcp, dm);
    }
    for (int i = 0; i < nd; i++) conn_user_drop(env, drop[i]);
    if (rtp) obj_put(&rtp->o);
    if (rtcp) obj_put(&rtcp->o);
    put_dm(dm);
}

JNIEXPORT void JNICALL FN(RTSPDemuxer, addSource)(JNIEnv *env, jobject self, jlong ref, jstring addr, jint rtpPort,
                                                  jint rtcpPort, jint pt, jboolean udp, jlong baseTime) {
    (void) self; (void) baseTime;
    struct demux *dm = get_dm(ref);
    if (!dm) return;
    const char *a = addr ? (*env)->GetStringUTFChars(env, addr, NULL) : NULL;
    struct sockaddr_storage ss;
    socklen_t len = 0;
    int ok = a && resolve(a, 0, SOCK_DGRAM, 0, &ss, &len) == 0;
    if (a) (*env)->ReleaseStringUTFChars(env, addr, a);
    pthread_mutex_lock(&dm->mu);
    struct track *t = find_track(dm, pt);
    if (t) {
        t->udp = udp;
        t->src_rtp_port = rtpPort;
        t->src_rtcp_port = rtcpPort;
        t->have_src = ok;
        if (ok) { t->src = ss; t->srclen = len; }
    }
    pthread_mutex_unlock(&dm->mu);
    put_dm(dm);
}

JNIEXPORT void JNICALL FN(RTSPDemuxer, queuePacketNative)(JNIEnv *env, jobject self, jlong ref, jobject npktObj,
                                                          jobject npkt, jobject buffer, jint pt) {
    (void) self;
    struct demux *dm = get_dm(ref);
    if (!dm) return;
    int64_t *np = npkt ? (*env)->GetDirectBufferAddress(env, npkt) : NULL;
    unsigned char *b = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    jlong cap = b ? (*env)->GetDirectBufferCapacity(env, buffer) : 0;
    if (np && b && cap > 0 && (*env)->GetDirectBufferCapacity(env, npkt) >= 40) {
        struct qpkt *q = calloc(1, sizeof *q);
        q->obj = (*env)->NewGlobalRef(env, npktObj);
        q->npkt = np;
        q->buf = b;
        q->cap = (size_t) cap;
        pthread_mutex_lock(&dm->mu);
        struct track *t = dm->dead ? NULL : find_track(dm, pt);
        if (t) push_tail(&t->free_head, q);
        pthread_mutex_unlock(&dm->mu);
        if (!t) {
            (*env)->DeleteGlobalRef(env, q->obj);
            free(q);
        }
    }
    put_dm(dm);
}

JNIEXPORT jobject JNICALL FN(RTSPDemuxer, readPacketNative)(JNIEnv *env, jobject self, jlong ref, jint pt, jlong timeoutMs) {
    (void) self;
    struct demux *dm = get_dm(ref);
    if (!dm) return NULL;
    struct timespec dl;
    clock_gettime(CLOCK_MONOTONIC, &dl);
    if (timeoutMs < 0) timeoutMs = 0;
    dl.tv_sec += timeoutMs / 1000;
    dl.tv_nsec += (timeoutMs % 1000) * 1000000L;
    if (dl.tv_nsec >= 1000000000L) { dl.tv_sec++; dl.tv_nsec -= 1000000000L; }
    jobject result = NULL;
    int timed_out = 0;
    pthread_mutex_lock(&dm->mu);
    for (;;) {
        struct track *t = find_track(dm, pt);
        if (t && t->ready_head) {
            struct qpkt *q = pop_head(&t->ready_head);
            t->n_au_read++;
            result = (*env)->NewLocalRef(env, q->obj);
            (*env)->DeleteGlobalRef(env, q->obj);
            free(q);
            break;
        }
        if (dm->stopped || dm->dead) break;
        if (pthread_cond_timedwait(&dm->cv, &dm->mu, &dl) == ETIMEDOUT) {
            timed_out = 1;
            break;
        }
    }
    dm->timed_out[pt & 0x7f] = (unsigned char) timed_out;
    pthread_mutex_unlock(&dm->mu);
    put_dm(dm);
    return result;
}

JNIEXPORT jboolean JNICALL FN(RTSPDemuxer, lastPacketReadTimedOutNative)(JNIEnv *env, jobject self, jlong ref, jint pt) {
    (void) env; (void) self;
    struct demux *dm = get_dm(ref);
    if (!dm) return JNI_FALSE;
    pthread_mutex_lock(&dm->mu);
    jboolean r = dm->timed_out[pt & 0x7f] ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&dm->mu);
    put_dm(dm);
    return r;
}

/* Codec set-up data seen in the stream: SPS then PPS, each with a 00 00 00 01 start code. */
JNIEXPORT jint JNICALL FN(RTSPDemuxer, getCSICount)(JNIEnv *env, jobject self, jlong ref, jint pt) {
    (void) env; (void) self;
    struct demux *dm = get_dm(ref);
    if (!dm) return 0;
    pthread_mutex_lock(&dm->mu);
    struct track *t = find_track(dm, pt);
    int n = t ? (t->csi[0] != NULL) + (t->csi[0] && t->csi[1]) : 0;
    pthread_mutex_unlock(&dm->mu);
    put_dm(dm);
    return n;
}

JNIEXPORT jint JNICALL FN(RTSPDemuxer, fillCSIBuffer)(JNIEnv *env, jobject self, jlong ref, jint pt, jint idx, jobject buf) {
    (void) self;
    if (idx < 0 || idx > 1) return 0;
    struct demux *dm = get_dm(ref);
    if (!dm) return 0;
    unsigned char *dst = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    jlong cap = dst ? (*env)->GetDirectBufferCapacity(env, buf) : 0;
    pthread_mutex_lock(&dm->mu);
    struct track *t = find_track(dm, pt);
    jint size = t && t->csi[idx] ? (jint) t->csi_len[idx] : 0;
    if (dst && size > 0) memcpy(dst, t->csi[idx], (size_t) (size < cap ? size : cap));
    pthread_mutex_unlock(&dm->mu);
    put_dm(dm);
    return size;
}

/* ---------------------------------------------------------------- RTPAudioPlayer */

struct aplayer {
    struct obj o;
    jlong dm_id;
    int pt, clock;
    float volume;
};

static void aplayer_set_playing(struct aplayer *ap, int playing) {
    struct demux *dm = get_dm(ap->dm_id);
    if (!dm) return;
    pthread_mutex_lock(&dm->mu);
    struct track *t = find_track(dm, ap->pt);
    if (t) {
        t->audio_playing = playing;
        t->have_play_base = 0;
    }
    pthread_mutex_unlock(&dm->mu);
    put_dm(dm);
}

JNIEXPORT jlong JNICALL FN(RTPAudioPlayer, createNativeRef)(JNIEnv *env, jobject self, jlong engine, jlong demuxer,
                                                            jint codec, jint pt, jint clock) {
    (void) env; (void) self; (void) engine; (void) codec;
    struct aplayer *ap = calloc(1, sizeof *ap);
    ap->o.refs = 1;
    ap->o.destroy = plain_destroy;
    ap->dm_id = demuxer;
    ap->pt = pt;
    ap->clock = clock;
    ap->volume = 1.0f;
    return reg_add(T_APLAYER, &ap->o);
}

JNIEXPORT void JNICALL FN(RTPAudioPlayer, setupNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self; (void) ref;
}

JNIEXPORT void JNICALL FN(RTPAudioPlayer, playNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct aplayer *ap = (struct aplayer *) reg_get(ref, T_APLAYER);
    if (!ap) return;
    aplayer_set_playing(ap, 1);
    obj_put(&ap->o);
}

JNIEXPORT void JNICALL FN(RTPAudioPlayer, stopNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct aplayer *ap = (struct aplayer *) reg_remove(ref, T_APLAYER);
    if (!ap) return;
    aplayer_set_playing(ap, 0);
    obj_put(&ap->o);
}

/* Microseconds of audio received since play, from the RTP timestamps. */
JNIEXPORT jlong JNICALL FN(RTPAudioPlayer, getMediaTimeUsecNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct aplayer *ap = (struct aplayer *) reg_get(ref, T_APLAYER);
    if (!ap) return 0;
    jlong us = 0;
    struct demux *dm = get_dm(ap->dm_id);
    if (dm) {
        pthread_mutex_lock(&dm->mu);
        struct track *t = find_track(dm, ap->pt);
        if (t && t->have_play_base && t->clock > 0)
            us = (jlong) ((t->ext_ts - t->play_base) * 1000000LL / t->clock);
        pthread_mutex_unlock(&dm->mu);
        put_dm(dm);
    }
    obj_put(&ap->o);
    return us;
}

JNIEXPORT jfloat JNICALL FN(RTPAudioPlayer, getVolumeNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct aplayer *ap = (struct aplayer *) reg_get(ref, T_APLAYER);
    if (!ap) return 0.0f;
    float v = ap->volume;
    obj_put(&ap->o);
    return v;
}

JNIEXPORT void JNICALL FN(RTPAudioPlayer, setVolumeNative)(JNIEnv *env, jobject self, jlong ref, jfloat v) {
    (void) env; (void) self;
    struct aplayer *ap = (struct aplayer *) reg_get(ref, T_APLAYER);
    if (!ap) return;
    ap->volume = v;
    obj_put(&ap->o);
}

/* ---------------------------------------------------------------- MicTransmitter */

struct mic {
    struct obj o;
    pthread_mutex_t mu;
    pthread_cond_t cv;
    int rtp_fd, rtcp_fd, rtp_port, rtcp_port;
    struct sockaddr_storage dst;
    socklen_t dstlen;
    int dst_port;
    int pt, rate, codec, payload;
    uint32_t ssrc;
    int running, stop, thread_started;
    pthread_t thr;
    uint16_t seq;
    uint32_t ts;
    double phase;
};

static int g_pending_payload;   /* setFixedRTPPayloadSize before the transmitter exists (ref 0) */

static unsigned char lin2mulaw(int s) {
    int sign = 0;
    if (s < 0) { sign = 0x80; s = -s; }
    if (s > 32635) s = 32635;
    s += 0x84;
    int exp = 7;
    for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1) exp--;
    int mant = (s >> (exp + 3)) & 0x0f;
    return (unsigned char) ~(sign | (exp << 4) | mant);
}

static unsigned char lin2alaw(int s) {
    int sign = 0x80;
    if (s < 0) { sign = 0; s = -s - 1; }
    if (s > 32767) s = 32767;
    int exp = 7;
    for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1) exp--;
    int mant = exp ? (s >> (exp + 3)) & 0x0f : (s >> 4) & 0x0f;
    return (unsigned char) ((sign | (exp << 4) | mant) ^ 0x55);
}

static void mic_destroy(struct obj *o) {
    struct mic *m = (struct mic *) o;
    if (m->rtp_fd >= 0) close(m->rtp_fd);
    if (m->rtcp_fd >= 0) close(m->rtcp_fd);
    pthread_mutex_destroy(&m->mu);
    pthread_cond_destroy(&m->cv);
    free(m);
}

/* Sends one RTP packet of tone every payload/rate seconds while resumed and a port is known. */
static void *mic_thread(void *arg) {
    struct mic *m = arg;
    unsigned char pkt[12 + 2048];
    struct timespec next;
    int was_running = 0, first = 1;
    for (;;) {
        pthread_mutex_lock(&m->mu);
        while (!m->stop && (!m->running || m->dst_port <= 0)) {
            was_running = 0;
            pthread_cond_wait(&m->cv, &m->mu);
        }
        if (m->stop) { pthread_mutex_unlock(&m->mu); break; }
        int n = m->payload;
        if (n < 1) n = 1;
        if (n > 2048) n = 2048;
        pkt[0] = 0x80;
        pkt[1] = (unsigned char) ((first ? 0x80 : 0) | (m->pt & 0x7f));
        pkt[2] = (unsigned char) (m->seq >> 8); pkt[3] = (unsigned char) m->seq;
        pkt[4] = (unsigned char) (m->ts >> 24); pkt[5] = (unsigned char) (m->ts >> 16);
        pkt[6] = (unsigned char) (m->ts >> 8); pkt[7] = (unsigned char) m->ts;
        pkt[8] = (unsigned char) (m->ssrc >> 24); pkt[9] = (unsigned char) (m->ssrc >> 16);
        pkt[10] = (unsigned char) (m->ssrc >> 8); pkt[11] = (unsigned char) m->ssrc;
        for (int i = 0; i < n; i++) {
            int s = (int) (8000.0 * sin(m->phase));
            m->phase += 2.0 * M_PI * 440.0 / m->rate;
            if (m->phase > 2.0 * M_PI) m->phase -= 2.0 * M_PI;
            pkt[12 + i] = m->codec == CODEC_ALAW ? lin2alaw(s) : lin2mulaw(s);
        }
        struct sockaddr_storage dst = m->dst;
        if (dst.ss_family == AF_INET) ((struct sockaddr_in *) &dst)->sin_port = htons((uint16_t) m->dst_port);
        else ((struct sockaddr_in6 *) &dst)->sin6_port = htons((uint16_t) m->dst_port);
        socklen_t dstlen = m->dstlen;
        m->seq++;
        m->ts += (uint32_t) n;
        first = 0;
        pthread_mutex_unlock(&m->mu);
        sendto(m->rtp_fd, pkt, 12 + (size_t) n, MSG_NOSIGNAL, (struct sockaddr *) &dst, dstlen);

        struct timespec now;
        clock_gettime(CLOCK_MONOTONIC, &now);
        if (!was_running) next = now;
        was_running = 1;
        long step = (long) (1e9 * n / m->rate);
        next.tv_nsec += step % 1000000000L;
        next.tv_sec += step / 1000000000L;
        if (next.tv_nsec >= 1000000000L) { next.tv_sec++; next.tv_nsec -= 1000000000L; }
        if (next.tv_sec < now.tv_sec - 1) next = now;   /* fell far behind: do not burst */
        while (clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL) == EINTR) {}
    }
    return NULL;
}

/* Binds an even RTP port with RTCP on the next one, on the address family of the server. */
static int bind_pair(struct mic *m, int family, int loopback) {
    for (int tries = 0; tries < 64; tries++) {
        int a = socket(family, SOCK_DGRAM | SOCK_CLOEXEC, 0), b = socket(family, SOCK_DGRAM | SOCK_CLOEXEC, 0);
        struct sockaddr_storage ss;
        memset(&ss, 0, sizeof ss);
        socklen_t len;
        if (family == AF_INET) {
            struct sockaddr_in *s4 = (struct sockaddr_in *) &ss;
            s4->sin_family = AF_INET;
            s4->sin_addr.s_addr = htonl(loopback ? INADDR_LOOPBACK : INADDR_ANY);
            len = sizeof *s4;
        } else {
            struct sockaddr_in6 *s6 = (struct sockaddr_in6 *) &ss;
            s6->sin6_family = AF_INET6;
            s6->sin6_addr = loopback ? in6addr_loopback : in6addr_any;
            len = sizeof *s6;
        }
        int port = -1;
        if (a >= 0 && b >= 0 && bind(a, (struct sockaddr *) &ss, len) == 0) {
            struct sockaddr_storage got;
            socklen_t gl = sizeof got;
            getsockname(a, (struct sockaddr *) &got, &gl);
            port = family == AF_INET ? ntohs(((struct sockaddr_in *) &got)->sin_port)
                                     : ntohs(((struct sockaddr_in6 *) &got)->sin6_port);
            if ((port & 1) == 0 && port < 65535) {
                if (family == AF_INET) ((struct sockaddr_in *) &ss)->sin_port = htons((uint16_t) (port + 1));
                else ((struct sockaddr_in6 *) &ss)->sin6_port = htons((uint16_t) (port + 1));
                if (bind(b, (struct sockaddr *) &ss, len) == 0) {
                    m->rtp_fd = a;
                    m->rtcp_fd = b;
                    m->rtp_port = port;
                    m->rtcp_port = port + 1;
                    return 0;
                }
            }
        }
        if (a >= 0) close(a);
        if (b >= 0) close(b);
    }
    return -1;
}

static struct mic *get_mic(jlong ref) { return (struct mic *) reg_get(ref, T_MIC); }

JNIEXPORT jlong JNICALL FN(MicTransmitter, createRefNative)(JNIEnv *env, jobject self, jstring host, jint pt,
                                                            jint rate, jint micRate, jint codec) {
    (void) self; (void) micRate;
    struct mic *m = calloc(1, sizeof *m);
    m->o.refs = 1;
    m->o.destroy = mic_destroy;
    m->rtp_fd = m->rtcp_fd = -1;
    pthread_mutex_init(&m->mu, NULL);
    pthread_cond_init(&m->cv, NULL);
    m->pt = pt;
    m->rate = rate > 0 ? rate : 16000;
    m->codec = codec;
    m->payload = g_pending_payload > 0 ? g_pending_payload : m->rate / 50;
    struct timespec now;
    clock_gettime(CLOCK_REALTIME, &now);
    srand((unsigned) (now.tv_nsec ^ now.tv_sec));
    m->seq = (uint16_t) rand();
    m->ts = (uint32_t) rand();
    m->ssrc = (uint32_t) rand();
    const char *h = host ? (*env)->GetStringUTFChars(env, host, NULL) : NULL;
    int ok = h && resolve(h, 0, SOCK_DGRAM, 0, &m->dst, &m->dstlen) == 0;
    if (h) (*env)->ReleaseStringUTFChars(env, host, h);
    int loopback = 0;
    if (ok && m->dst.ss_family == AF_INET)
        loopback = (ntohl(((struct sockaddr_in *) &m->dst)->sin_addr.s_addr) >> 24) == 127;
    else if (ok)
        loopback = IN6_IS_ADDR_LOOPBACK(&((struct sockaddr_in6 *) &m->dst)->sin6_addr);
    if (!ok || bind_pair(m, m->dst.ss_family, loopback) != 0) {
        obj_put(&m->o);
        return 0;
    }
    return reg_add(T_MIC, &m->o);
}

static void mic_start(struct mic *m) {
    pthread_mutex_lock(&m->mu);
    if (!m->thread_started && !m->stop) {
        m->thread_started = pthread_create(&m->thr, NULL, mic_thread, m) == 0;
    }
    pthread_mutex_unlock(&m->mu);
}

JNIEXPORT void JNICALL FN(MicTransmitter, setAudioEngine)(JNIEnv *env, jobject self, jlong ref, jlong engine) {
    (void) env; (void) self; (void) ref; (void) engine;
}

JNIEXPORT void JNICALL FN(MicTransmitter, setupNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct mic *m = get_mic(ref);
    if (!m) return;
    mic_start(m);
    obj_put(&m->o);
}

JNIEXPORT jint JNICALL FN(MicTransmitter, getRTPSendFromPort)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct mic *m = get_mic(ref);
    if (!m) return 0;
    jint p = m->rtp_port;
    obj_put(&m->o);
    return p;
}

JNIEXPORT jint JNICALL FN(MicTransmitter, getRTCPSendFromPort)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct mic *m = get_mic(ref);
    if (!m) return 0;
    jint p = m->rtcp_port;
    obj_put(&m->o);
    return p;
}

#define MIC_SET(ref, stmt) do { \
        struct mic *m = get_mic(ref); \
        if (!m) return; \
        pthread_mutex_lock(&m->mu); stmt; pthread_cond_broadcast(&m->cv); pthread_mutex_unlock(&m->mu); \
        obj_put(&m->o); } while (0)

JNIEXPORT void JNICALL FN(MicTransmitter, setRTPDestinationPort)(JNIEnv *env, jobject self, jlong ref, jint port) {
    (void) env; (void) self;
    MIC_SET(ref, m->dst_port = port);
}

JNIEXPORT void JNICALL FN(MicTransmitter, setSSRCNative)(JNIEnv *env, jobject self, jlong ref, jlong ssrc) {
    (void) env; (void) self;
    MIC_SET(ref, m->ssrc = (uint32_t) ssrc);
}

JNIEXPORT void JNICALL FN(MicTransmitter, setFixedRTPPayloadSizeNative)(JNIEnv *env, jobject self, jlong ref, jint size) {
    (void) env; (void) self;
    if (ref == 0) { g_pending_payload = size; return; }
    MIC_SET(ref, m->payload = size);
}

JNIEXPORT void JNICALL FN(MicTransmitter, resumeNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct mic *m = get_mic(ref);
    if (!m) return;
    mic_start(m);
    obj_put(&m->o);
    MIC_SET(ref, m->running = 1);
}

JNIEXPORT void JNICALL FN(MicTransmitter, pauseNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    MIC_SET(ref, m->running = 0);
}

JNIEXPORT void JNICALL FN(MicTransmitter, stopNative)(JNIEnv *env, jobject self, jlong ref) {
    (void) env; (void) self;
    struct mic *m = (struct mic *) reg_remove(ref, T_MIC);
    if (!m) return;
    pthread_mutex_lock(&m->mu);
    m->stop = 1;
    pthread_cond_broadcast(&m->cv);
    int joined = m->thread_started;
    pthread_mutex_unlock(&m->mu);
    if (joined) pthread_join(m->thr, NULL);
    obj_put(&m->o);
}
