/*
 * Stand-in for the app's native library "ble-data" (not in the tree), loaded by utils/NativeClass.
 * It exports one decoder, getEnchargeLiveStatus: a battery's poll record (ObjModelPollRsp.dm_record) into
 * model.data.ble.EnchargeLiveStatistics. The others stay unexported: their callers catch the link error.
 *
 * The record's layout is this project's own: 32-bit little-endian ints, in the order of the constructors' fields.
 *   BmuLiveStatistics: 18 ints (soc, soh, bmu_state, bmu_error_code, ..., bat_cum_wh_chg, bat_cum_wh_dchg);
 *   n, then n PcuLiveStatistics, each: k, then k ints of serial_number; grid_conn_state (MDEGridConn);
 *     plccommstate, pcuevents, pcu_counter_events, a, v, w, hz, va, var; true_pf, displacement, distortion
 *     (PowerFactors); dca, dcv, dcw, temperature, operating_state, dalvaza_operating_state;
 *   aggregated_pow, num_active_pcus, led_status, encgridstate, encinternalstate.
 * A record shorter than its layout decodes to null.
 */
#include <jni.h>
#include <stdint.h>

#define CORE "com/dalvaza/installer/core/data/ble/"
#define MODEL "com/dalvaza/installer/model/data/ble/"

typedef struct {
    jbyte *bytes;
    jsize size, at;
    int past_end;
} Record;

static jint next_int(Record *r) {
    if (r->size - r->at < 4) {
        r->past_end = 1;
        return 0;
    }
    const uint8_t *b = (const uint8_t *) r->bytes + r->at;
    r->at += 4;
    return (jint) ((uint32_t) b[0] | (uint32_t) b[1] << 8 | (uint32_t) b[2] << 16 | (uint32_t) b[3] << 24);
}

/* Reads count ints into args, from index first on. */
static void next_ints(Record *r, jvalue *args, int first, int count) {
    for (int i = first; i < first + count; i++) args[i].i = next_int(r);
}

static jobject construct(JNIEnv *env, const char *class_name, const char *signature, const jvalue *args) {
    jclass type = (*env)->FindClass(env, class_name);
    if (type == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, type, "<init>", signature);
    return init == NULL ? NULL : (*env)->NewObjectA(env, type, init, args);
}

static jobject pcu(JNIEnv *env, Record *r) {
    jvalue args[18];
    jint k = next_int(r);
    if (r->past_end || k < 0 || k > (r->size - r->at) / 4) {
        r->past_end = 1;
        return NULL;
    }
    jintArray serial = (*env)->NewIntArray(env, k);
    for (jint i = 0; i < k; i++) {
        jint digit = next_int(r);
        (*env)->SetIntArrayRegion(env, serial, i, 1, &digit);
    }
    args[0].l = serial;
    jvalue grid[1];
    next_ints(r, grid, 0, 1);
    args[1].l = construct(env, CORE "MDEGridConn", "(I)V", grid);
    next_ints(r, args, 2, 9);
    jvalue factors[3];
    next_ints(r, factors, 0, 3);
    args[11].l = construct(env, CORE "PowerFactors", "(III)V", factors);
    next_ints(r, args, 12, 6);
    return construct(env, MODEL "PcuLiveStatistics",
                     "([IL" CORE "MDEGridConn;IIIIIIIIIL" CORE "PowerFactors;IIIIII)V", args);
}

JNIEXPORT jobject JNICALL
Java_com_dalvaza_installer_utils_NativeClass_getEnchargeLiveStatus(JNIEnv *env, jclass self, jbyteArray datum) {
    Record r = {(*env)->GetByteArrayElements(env, datum, NULL), (*env)->GetArrayLength(env, datum), 0, 0};
    jobject statistics = NULL;
    jvalue bmu[18], args[7];
    next_ints(&r, bmu, 0, 18);
    jint n = next_int(&r);
    if (!r.past_end && n >= 0 && n <= (r.size - r.at) / 4) {
        args[0].l = construct(env, CORE "BmuLiveStatistics", "(IIIIIIIIIIIIIIIIII)V", bmu);
        jclass pcu_type = (*env)->FindClass(env, MODEL "PcuLiveStatistics");
        jobjectArray pcus = (*env)->NewObjectArray(env, n, pcu_type, NULL);
        for (jint i = 0; i < n && !r.past_end; i++) (*env)->SetObjectArrayElement(env, pcus, i, pcu(env, &r));
        args[1].l = pcus;
        next_ints(&r, args, 2, 5);
        if (!r.past_end) {
            statistics = construct(env, MODEL "EnchargeLiveStatistics",
                                   "(L" CORE "BmuLiveStatistics;[L" MODEL "PcuLiveStatistics;IIIII)V", args);
        }
    }
    (*env)->ReleaseByteArrayElements(env, datum, r.bytes, JNI_ABORT);
    return statistics;
}
