/*
 * Stand-in for the call device's media libraries libffmpegvoip.so, libffmp4record.so and
 * libRDx264.so (voice codec, MP4 recording, H.264). GalnefenConnEvtJni loads them before
 * libgalnefenConnEvt.so and no Java code calls into them, so this one source is built under
 * each of the three names and holds no entry points. The device itself is galnefen_device.c.
 */
const char galnefen_media_stand_in[] = "galnefen media stand-in";
