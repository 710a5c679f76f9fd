/*
 * Native half of com.ixnetia.sts.jni.NativeLoader.
 *
 * Plain file storage for the SDK cache (no encryption), the PIN keyboard key codes and a stable
 * device identifier. Strings cross the JNI boundary as (modified) UTF-8 through
 * GetStringUTFChars / NewStringUTF, so what writeFile stores readFile gives back unchanged.
 *
 * Result codes put into JniModel.code: 200 success, 400 bad argument, 404 no such file,
 * 500 I/O error.
 */
#include <jni.h>

#include <errno.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define STS_OK 200
#define STS_BAD_ARGUMENT 400
#define STS_NOT_FOUND 404
#define STS_IO_ERROR 500

/* ------------------------------------------------------------------------------------------ */
/* SHA-256 (FIPS 180-4), byte oriented so that it gives the same digest on any endianness.      */

typedef struct {
    uint32_t state[8];
    uint64_t length;
    unsigned char block[64];
    size_t used;
} sts_sha256;

static const uint32_t sts_sha256_k[64] = {
    0x428a2f98u, 0x71374491u, 0xb5c0fbcfu, 0xe9b5dba5u, 0x3956c25bu, 0x59f111f1u, 0x923f82a4u, 0xab1c5ed5u,
    0xd807aa98u, 0x12835b01u, 0x243185beu, 0x550c7dc3u, 0x72be5d74u, 0x80deb1feu, 0x9bdc06a7u, 0xc19bf174u,
    0xe49b69c1u, 0xefbe4786u, 0x0fc19dc6u, 0x240ca1ccu, 0x2de92c6fu, 0x4a7484aau, 0x5cb0a9dcu, 0x76f988dau,
    0x983e5152u, 0xa831c66du, 0xb00327c8u, 0xbf597fc7u, 0xc6e00bf3u, 0xd5a79147u, 0x06ca6351u, 0x14292967u,
    0x27b70a85u, 0x2e1b2138u, 0x4d2c6dfcu, 0x53380d13u, 0x650a7354u, 0x766a0abbu, 0x81c2c92eu, 0x92722c85u,
    0xa2bfe8a1u, 0xa81a664bu, 0xc24b8b70u, 0xc76c51a3u, 0xd192e819u, 0xd6990624u, 0xf40e3585u, 0x106aa070u,
    0x19a4c116u, 0x1e376c08u, 0x2748774cu, 0x34b0bcb5u, 0x391c0cb3u, 0x4ed8aa4au, 0x5b9cca4fu, 0x682e6ff3u,
    0x748f82eeu, 0x78a5636fu, 0x84c87814u, 0x8cc70208u, 0x90befffau, 0xa4506cebu, 0xbef9a3f7u, 0xc67178f2u
};

#define STS_ROTR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sts_sha256_transform(sts_sha256 *ctx, const unsigned char *data) {
    uint32_t w[64];
    uint32_t a, b, c, d, e, f, g, h;
    int i;

    for (i = 0; i < 16; i++) {
        w[i] = ((uint32_t) data[i * 4] << 24) | ((uint32_t) data[i * 4 + 1] << 16)
               | ((uint32_t) data[i * 4 + 2] << 8) | (uint32_t) data[i * 4 + 3];
    }
    for (i = 16; i < 64; i++) {
        uint32_t s0 = STS_ROTR(w[i - 15], 7) ^ STS_ROTR(w[i - 15], 18) ^ (w[i - 15] >> 3);
        uint32_t s1 = STS_ROTR(w[i - 2], 17) ^ STS_ROTR(w[i - 2], 19) ^ (w[i - 2] >> 10);
        w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }

    a = ctx->state[0];
    b = ctx->state[1];
    c = ctx->state[2];
    d = ctx->state[3];
    e = ctx->state[4];
    f = ctx->state[5];
    g = ctx->state[6];
    h = ctx->state[7];

    for (i = 0; i < 64; i++) {
        uint32_t s1 = STS_ROTR(e, 6) ^ STS_ROTR(e, 11) ^ STS_ROTR(e, 25);
        uint32_t ch = (e & f) ^ (~e & g);
        uint32_t t1 = h + s1 + ch + sts_sha256_k[i] + w[i];
        uint32_t s0 = STS_ROTR(a, 2) ^ STS_ROTR(a, 13) ^ STS_ROTR(a, 22);
        uint32_t maj = (a & b) ^ (a & c) ^ (b & c);
        uint32_t t2 = s0 + maj;
        h = g;
        g = f;
        f = e;
        e = d + t1;
        d = c;
        c = b;
        b = a;
        a = t1 + t2;
    }

    ctx->state[0] += a;
    ctx->state[1] += b;
    ctx->state[2] += c;
    ctx->state[3] += d;
    ctx->state[4] += e;
    ctx->state[5] += f;
    ctx->state[6] += g;
    ctx->state[7] += h;
}

static void sts_sha256_init(sts_sha256 *ctx) {
    ctx->state[0] = 0x6a09e667u;
    ctx->state[1] = 0xbb67ae85u;
    ctx->state[2] = 0x3c6ef372u;
    ctx->state[3] = 0xa54ff53au;
    ctx->state[4] = 0x510e527fu;
    ctx->state[5] = 0x9b05688cu;
    ctx->state[6] = 0x1f83d9abu;
    ctx->state[7] = 0x5be0cd19u;
    ctx->length = 0;
    ctx->used = 0;
}

static void sts_sha256_update(sts_sha256 *ctx, const unsigned char *data, size_t len) {
    size_t i;
    for (i = 0; i < len; i++) {
        ctx->block[ctx->used++] = data[i];
        if (ctx->used == 64) {
            sts_sha256_transform(ctx, ctx->block);
            ctx->used = 0;
        }
    }
    ctx->length += (uint64_t) len * 8u;
}

static void sts_sha256_final(sts_sha256 *ctx, unsigned char digest[32]) {
    uint64_t bits = ctx->length;
    int i;

    ctx->block[ctx->used++] = 0x80;
    if (ctx->used > 56) {
        while (ctx->used < 64) {
            ctx->block[ctx->used++] = 0;
        }
        sts_sha256_transform(ctx, ctx->block);
        ctx->used = 0;
    }
    while (ctx->used < 56) {
        ctx->block[ctx->used++] = 0;
    }
    for (i = 7; i >= 0; i--) {
        ctx->block[ctx->used++] = (unsigned char) (bits >> (i * 8));
    }
    sts_sha256_transform(ctx, ctx->block);

    for (i = 0; i < 8; i++) {
        digest[i * 4] = (unsigned char) (ctx->state[i] >> 24);
        digest[i * 4 + 1] = (unsigned char) (ctx->state[i] >> 16);
        digest[i * 4 + 2] = (unsigned char) (ctx->state[i] >> 8);
        digest[i * 4 + 3] = (unsigned char) ctx->state[i];
    }
}

/* Lower-case hex SHA-256 of data; out must hold 65 bytes. */
static void sts_sha256_hex(const char *data, size_t len, char out[65]) {
    static const char hex[] = "0123456789abcdef";
    sts_sha256 ctx;
    unsigned char digest[32];
    int i;

    sts_sha256_init(&ctx);
    sts_sha256_update(&ctx, (const unsigned char *) data, len);
    sts_sha256_final(&ctx, digest);
    for (i = 0; i < 32; i++) {
        out[i * 2] = hex[digest[i] >> 4];
        out[i * 2 + 1] = hex[digest[i] & 0x0f];
    }
    out[64] = '\0';
}

/* ------------------------------------------------------------------------------------------ */
/* Files                                                                                        */

/*
 * Reads the whole file into a NUL-terminated buffer the caller frees. Returns STS_OK,
 * STS_NOT_FOUND when the file cannot be opened because it does not exist, or STS_IO_ERROR.
 */
static int sts_read_all(const char *path, char **out, size_t *out_len) {
    FILE *fp;
    char *buf;
    size_t cap = 1024;
    size_t len = 0;
    size_t n;

    *out = NULL;
    *out_len = 0;
    fp = fopen(path, "rb");
    if (fp == NULL) {
        return errno == ENOENT ? STS_NOT_FOUND : STS_IO_ERROR;
    }
    buf = (char *) malloc(cap);
    if (buf == NULL) {
        fclose(fp);
        return STS_IO_ERROR;
    }
    for (;;) {
        if (len + 1 >= cap) {
            char *bigger = (char *) realloc(buf, cap * 2);
            if (bigger == NULL) {
                free(buf);
                fclose(fp);
                return STS_IO_ERROR;
            }
            buf = bigger;
            cap *= 2;
        }
        n = fread(buf + len, 1, cap - 1 - len, fp);
        len += n;
        if (n == 0) {
            break;
        }
    }
    if (ferror(fp)) {
        free(buf);
        fclose(fp);
        return STS_IO_ERROR;
    }
    fclose(fp);
    buf[len] = '\0';
    *out = buf;
    *out_len = len;
    return STS_OK;
}

/*
 * Stores data under path, replacing any earlier content. The text goes to "<path>.tmp" first
 * and is then renamed over path, so an interrupted write never leaves a half-written file.
 * An empty text removes the file instead, so that queryFile no longer finds it.
 */
static int sts_write_all(const char *path, const char *data, size_t len) {
    FILE *fp;
    char *tmp;
    size_t path_len = strlen(path);
    int failed;

    if (len == 0) {
        if (remove(path) != 0 && errno != ENOENT) {
            return STS_IO_ERROR;
        }
        return STS_OK;
    }

    tmp = (char *) malloc(path_len + 5);
    if (tmp == NULL) {
        return STS_IO_ERROR;
    }
    memcpy(tmp, path, path_len);
    memcpy(tmp + path_len, ".tmp", 5);

    fp = fopen(tmp, "wb");
    if (fp == NULL) {
        free(tmp);
        return STS_IO_ERROR;
    }
    failed = fwrite(data, 1, len, fp) != len;
    if (fclose(fp) != 0) {
        failed = 1;
    }
    if (failed || rename(tmp, path) != 0) {
        remove(tmp);
        free(tmp);
        return STS_IO_ERROR;
    }
    free(tmp);
    return STS_OK;
}

static int sts_file_exists(const char *path) {
    FILE *fp = fopen(path, "rb");
    if (fp == NULL) {
        return 0;
    }
    fclose(fp);
    return 1;
}

/* ------------------------------------------------------------------------------------------ */
/* JNI helpers                                                                                  */

/* Puts code and msg into the JniModel; msg may be NULL. Returns jm. */
static jobject sts_fill(JNIEnv *env, jobject jm, int code, const char *msg) {
    jclass cls;
    jfieldID code_id;
    jfieldID msg_id;
    jstring text = NULL;

    if (jm == NULL) {
        return jm;
    }
    cls = (*env)->GetObjectClass(env, jm);
    code_id = (*env)->GetFieldID(env, cls, "code", "I");
    if (code_id == NULL) {
        return jm;
    }
    msg_id = (*env)->GetFieldID(env, cls, "msg", "Ljava/lang/String;");
    if (msg_id == NULL) {
        return jm;
    }
    if (msg != NULL) {
        text = (*env)->NewStringUTF(env, msg);
        if (text == NULL) {
            return jm;
        }
    }
    (*env)->SetIntField(env, jm, code_id, code);
    (*env)->SetObjectField(env, jm, msg_id, text);
    (*env)->DeleteLocalRef(env, cls);
    if (text != NULL) {
        (*env)->DeleteLocalRef(env, text);
    }
    return jm;
}

static const char *sts_message(int code) {
    switch (code) {
        case STS_OK:
            return "success";
        case STS_BAD_ARGUMENT:
            return "bad argument";
        case STS_NOT_FOUND:
            return "file not found";
        default:
            return "file error";
    }
}

/* ------------------------------------------------------------------------------------------ */
/* Native methods of com.ixnetia.sts.jni.NativeLoader                                           */

JNIEXPORT jstring JNICALL
Java_com_ixnetia_sts_jni_NativeLoader_getDeviceIdentification(JNIEnv *env, jclass clazz, jstring il, jstring dk) {
    const char *path = NULL;
    const char *source;
    char *stored = NULL;
    size_t stored_len = 0;
    char id[65];
    jstring result;

    (void) clazz;
    if (dk != NULL) {
        path = (*env)->GetStringUTFChars(env, dk, NULL);
        if (path == NULL) {
            return NULL;
        }
        /* An identifier kept from an earlier call wins, so the value never changes. */
        if (sts_read_all(path, &stored, &stored_len) == STS_OK && stored_len > 0) {
            result = (*env)->NewStringUTF(env, stored);
            free(stored);
            (*env)->ReleaseStringUTFChars(env, dk, path);
            return result;
        }
        free(stored);
    }

    if (il == NULL) {
        if (path != NULL) {
            (*env)->ReleaseStringUTFChars(env, dk, path);
        }
        return NULL;
    }
    source = (*env)->GetStringUTFChars(env, il, NULL);
    if (source == NULL) {
        if (path != NULL) {
            (*env)->ReleaseStringUTFChars(env, dk, path);
        }
        return NULL;
    }
    sts_sha256_hex(source, (size_t) (*env)->GetStringUTFLength(env, il), id);
    (*env)->ReleaseStringUTFChars(env, il, source);

    if (path != NULL) {
        sts_write_all(path, id, strlen(id));
        (*env)->ReleaseStringUTFChars(env, dk, path);
    }
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jstring JNICALL
Java_com_ixnetia_sts_jni_NativeLoader_test(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return (*env)->NewStringUTF(env, "sts-native-lib");
}

JNIEXPORT jint JNICALL
Java_com_ixnetia_sts_jni_NativeLoader_encodeKeyValue(JNIEnv *env, jclass clazz, jint kv) {
    (void) env;
    (void) clazz;
    /* The key code is appended to the PIN as a char, so digit d must come back as '0' + d. */
    return '0' + kv;
}

JNIEXPORT jobject JNICALL
Java_com_ixnetia_sts_jni_NativeLoader_readFile(JNIEnv *env, jclass clazz, jobject jm, jstring path) {
    const char *p;
    char *text = NULL;
    size_t len = 0;
    int code;

    (void) clazz;
    if (path == NULL) {
        return sts_fill(env, jm, STS_BAD_ARGUMENT, sts_message(STS_BAD_ARGUMENT));
    }
    p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) {
        return jm;
    }
    code = sts_read_all(p, &text, &len);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (code != STS_OK) {
        return sts_fill(env, jm, code, sts_message(code));
    }
    sts_fill(env, jm, STS_OK, text);
    free(text);
    return jm;
}

JNIEXPORT jobject JNICALL
Java_com_ixnetia_sts_jni_NativeLoader_writeFile(JNIEnv *env, jclass clazz, jobject jm, jstring path, jstring data) {
    const char *p;
    const char *d = "";
    size_t len = 0;
    int code;

    (void) clazz;
    if (path == NULL) {
        return sts_fill(env, jm, STS_BAD_ARGUMENT, sts_message(STS_BAD_ARGUMENT));
    }
    p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) {
        return jm;
    }
    if (data != NULL) {
        d = (*env)->GetStringUTFChars(env, data, NULL);
        if (d == NULL) {
            (*env)->ReleaseStringUTFChars(env, path, p);
            return jm;
        }
        len = (size_t) (*env)->GetStringUTFLength(env, data);
    }
    code = sts_write_all(p, d, len);
    if (data != NULL) {
        (*env)->ReleaseStringUTFChars(env, data, d);
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    return sts_fill(env, jm, code, sts_message(code));
}

JNIEXPORT jobject JNICALL
Java_com_ixnetia_sts_jni_NativeLoader_queryFile(JNIEnv *env, jclass clazz, jobject jm, jstring path) {
    const char *p;
    int code;

    (void) clazz;
    if (path == NULL) {
        return sts_fill(env, jm, STS_BAD_ARGUMENT, sts_message(STS_BAD_ARGUMENT));
    }
    p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) {
        return jm;
    }
    code = sts_file_exists(p) ? STS_OK : STS_NOT_FOUND;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return sts_fill(env, jm, code, code == STS_OK ? "file exists" : sts_message(code));
}
