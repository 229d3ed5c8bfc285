/* Stand-in for the videokit native library, because videokit is not served: MediaKit's command
 * runs Debian's ffmpeg (/usr/bin/ffmpeg) with the given arguments and returns its exit status. */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL
Java_com_zalrefen_moviesoundeditor_MediaTool_MediaKit_RunNativeMediaCommand(JNIEnv *env, jclass cls, jobjectArray args)
{
    jsize n = args ? (*env)->GetArrayLength(env, args) : 0;
    char **argv = calloc(n + 2, sizeof(char *));
    argv[0] = "ffmpeg";
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, args, i);
        const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
        argv[i + 1] = strdup(c);
        if (s) (*env)->ReleaseStringUTFChars(env, s, c);
    }
    int status = -1;
    pid_t pid = fork();
    if (pid == 0) {
        int fd = open("/dev/null", O_RDWR);
        dup2(fd, 0);
        dup2(fd, 1);
        execvp("/usr/bin/ffmpeg", argv);
        _exit(127);
    }
    if (pid > 0) {
        int st = 0, r;
        while ((r = waitpid(pid, &st, 0)) < 0 && errno == EINTR);
        status = r < 0 ? -1 : WIFEXITED(st) ? WEXITSTATUS(st) : 128 + WTERMSIG(st);
    }
    for (jsize i = 0; i < n; i++) free(argv[i + 1]);
    free(argv);
    if (pid < 0) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Exception"), strerror(errno));
    }
    return status;
}
