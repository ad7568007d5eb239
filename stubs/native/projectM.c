/*
 * Stand-in for libprojectM, the native visualizer engine (a renderer, not rebuilt here).
 * It sits behind the JNI entry points that com.mellator.prjM.PrjmRenderer declares and keeps
 * what the app reads back: the playlist, the current preset, the lock and shuffle, and the
 * timed switch to the next preset. Every switch is reported to the Java object through
 * presetSwitchedEvent(hardCut, index), as the engine does. There is no GL: drawing, audio,
 * textures, track info and touches are taken and dropped.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char *url;
    char *name;
    int rating;
} Entry;

typedef struct {
    Entry *entries;
    int size;
    int capacity;
    int current;            /* -1 while no preset is selected */
    int locked;
    int shuffle;
    int fps;
    int presetDuration;     /* seconds */
    long framesOnPreset;
    jobject renderer;       /* global reference to the PrjmRenderer */
    jmethodID switched;
} Engine;

#define ENGINE(h) ((Engine *) (intptr_t) (h))

static char *copyString(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return strdup("");
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void freeEntry(Entry *e) {
    free(e->url);
    free(e->name);
}

static void switchTo(JNIEnv *env, Engine *p, int index, jboolean hardCut) {
    if (index < 0 || index >= p->size) {
        return;
    }
    p->current = index;
    p->framesOnPreset = 0;
    (*env)->CallVoidMethod(env, p->renderer, p->switched, hardCut, (jint) index);
}

static int randomIndex(Engine *p) {
    if (p->size <= 1) {
        return 0;
    }
    int index;
    do {
        index = rand() % p->size;
    } while (index == p->current);
    return index;
}

static void insertEntry(JNIEnv *env, Engine *p, int index, jstring url, jstring name, jint rating) {
    if (index < 0) {
        index = 0;
    }
    if (index > p->size) {
        index = p->size;
    }
    if (p->size == p->capacity) {
        p->capacity = p->capacity ? p->capacity * 2 : 16;
        p->entries = realloc(p->entries, sizeof(Entry) * p->capacity);
    }
    memmove(&p->entries[index + 1], &p->entries[index], sizeof(Entry) * (p->size - index));
    p->entries[index].url = copyString(env, url);
    p->entries[index].name = copyString(env, name);
    p->entries[index].rating = rating;
    p->size++;
    if (p->current >= index) {
        p->current++;
    }
}

JNIEXPORT jlong JNICALL Java_com_mellator_prjM_PrjmRenderer_Init(JNIEnv *env, jobject self,
        jint meshx, jint meshy, jint texsize, jint fps, jint width, jint height,
        jint smoothDuration, jint presetDuration, jboolean shuffle, jstring presetFolder) {
    Engine *p = calloc(1, sizeof(Engine));
    p->current = -1;
    p->shuffle = shuffle;
    p->fps = fps > 0 ? fps : 30;
    p->presetDuration = presetDuration;
    p->renderer = (*env)->NewGlobalRef(env, self);
    p->switched = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "presetSwitchedEvent", "(ZI)V");
    return (jlong) (intptr_t) p;
}

JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_Render(JNIEnv *env, jclass c, jlong h) {
    Engine *p = ENGINE(h);
    if (p == NULL || p->size == 0) {
        return;
    }
    if (p->current < 0) {
        /* the engine always shows a preset once it has any */
        switchTo(env, p, p->shuffle ? randomIndex(p) : 0, JNI_TRUE);
        return;
    }
    if (p->locked) {
        return;
    }
    if (++p->framesOnPreset >= (long) p->presetDuration * p->fps) {
        switchTo(env, p, p->shuffle ? randomIndex(p) : (p->current + 1) % p->size, JNI_FALSE);
    }
}

JNIEXPORT jstring JNICALL Java_com_mellator_prjM_PrjmRenderer_GetPresetName(JNIEnv *env, jclass c, jlong h, jint index) {
    Engine *p = ENGINE(h);
    if (p == NULL || index < 0 || index >= p->size) {
        return NULL;
    }
    Entry *e = &p->entries[index];
    return (*env)->NewStringUTF(env, e->name[0] ? e->name : e->url);
}

JNIEXPORT jint JNICALL Java_com_mellator_prjM_PrjmRenderer_GetPlaylistSize(JNIEnv *env, jclass c, jlong h) {
    return h ? ENGINE(h)->size : 0;
}

JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_SelectPreset(JNIEnv *env, jclass c, jlong h, jint index, jboolean hardCut) {
    if (h) {
        switchTo(env, ENGINE(h), index, hardCut);
    }
}

JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_NextPreset(JNIEnv *env, jclass c, jlong h, jboolean hardCut) {
    Engine *p = ENGINE(h);
    if (p != NULL && p->size > 0) {
        switchTo(env, p, (p->current + 1) % p->size, hardCut);
    }
}

JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_PreviousPreset(JNIEnv *env, jclass c, jlong h, jboolean hardCut) {
    Engine *p = ENGINE(h);
    if (p != NULL && p->size > 0) {
        switchTo(env, p, p->current <= 0 ? p->size - 1 : p->current - 1, hardCut);
    }
}

JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_RandomPreset(JNIEnv *env, jclass c, jlong h, jboolean hardCut) {
    Engine *p = ENGINE(h);
    if (p != NULL && p->size > 0) {
        switchTo(env, p, randomIndex(p), hardCut);
    }
}

JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_LockPreset(JNIEnv *env, jclass c, jlong h) {
    if (h) {
        ENGINE(h)->locked = !ENGINE(h)->locked;
    }
}

JNIEXPORT jboolean JNICALL Java_com_mellator_prjM_PrjmRenderer_IsPresetLocked(JNIEnv *env, jclass c, jlong h) {
    return h && ENGINE(h)->locked ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_mellator_prjM_PrjmRenderer_AddPresetURL(JNIEnv *env, jclass c, jstring url, jstring name, jint rating, jlong h) {
    Engine *p = ENGINE(h);
    if (p == NULL) {
        return -1;
    }
    insertEntry(env, p, p->size, url, name, rating);
    return p->size - 1;
}

JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_InsertPresetURL(JNIEnv *env, jclass c, jint index, jstring url, jstring name, jint rating, jlong h) {
    if (h) {
        insertEntry(env, ENGINE(h), index, url, name, rating);
    }
}

JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_RemovePreset(JNIEnv *env, jclass c, jint index, jlong h) {
    Engine *p = ENGINE(h);
    if (p == NULL || index < 0 || index >= p->size) {
        return;
    }
    freeEntry(&p->entries[index]);
    memmove(&p->entries[index], &p->entries[index + 1], sizeof(Entry) * (p->size - index - 1));
    p->size--;
    if (p->current == index) {
        p->current = -1;
    } else if (p->current > index) {
        p->current--;
    }
}

JNIEXPORT jint JNICALL Java_com_mellator_prjM_PrjmRenderer_SelectedPresetIndex(JNIEnv *env, jclass c, jlong h) {
    return h ? ENGINE(h)->current : -1;
}

JNIEXPORT jboolean JNICALL Java_com_mellator_prjM_PrjmRenderer_IsShuffleEnabled(JNIEnv *env, jclass c, jlong h) {
    return h && ENGINE(h)->shuffle ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_SetShuffleEnabled(JNIEnv *env, jclass c, jlong h, jboolean enabled) {
    if (h) {
        ENGINE(h)->shuffle = enabled;
    }
}

JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_ClearPlaylist(JNIEnv *env, jclass c, jlong h) {
    Engine *p = ENGINE(h);
    if (p == NULL) {
        return;
    }
    for (int i = 0; i < p->size; i++) {
        freeEntry(&p->entries[i]);
    }
    p->size = 0;
    p->current = -1;
}

JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_Done(JNIEnv *env, jclass c, jlong h) {
    Engine *p = ENGINE(h);
    if (p == NULL) {
        return;
    }
    Java_com_mellator_prjM_PrjmRenderer_ClearPlaylist(env, c, h);
    free(p->entries);
    (*env)->DeleteGlobalRef(env, p->renderer);
    free(p);
}

/* Drawing, audio, textures, track info and touches: taken and dropped. */
JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_Pause(JNIEnv *env, jclass c, jlong h) {}
JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_SetAlbumArt(JNIEnv *env, jclass c, jlong h, jint w, jint ht, jintArray d) {}
JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_SetTrackInfo(JNIEnv *env, jclass c, jlong h, jint w, jint ht, jintArray d, jboolean always) {}
JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_ResizeTextures(JNIEnv *env, jclass c, jlong h, jint w, jint ht) {}
JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_SaveTextures(JNIEnv *env, jclass c, jlong h) {}
JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_Resize(JNIEnv *env, jclass c, jlong h, jint w, jint ht) {}
JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_Reset(JNIEnv *env, jclass c, jlong h) {}
JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_ReceiveAudio8(JNIEnv *env, jclass c, jlong h, jbyteArray d) {}
JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_ReceiveAudio16(JNIEnv *env, jclass c, jlong h, jshortArray d) {}
JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_TouchEffects(JNIEnv *env, jclass c, jlong h, jfloat expand, jfloat angle) {}
JNIEXPORT void JNICALL Java_com_mellator_prjM_PrjmRenderer_TouchEvent(JNIEnv *env, jclass c, jlong h, jint i, jfloat x, jfloat y, jfloat pr, jfloat sz) {}
