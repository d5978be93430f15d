#!/usr/bin/env bash
# Stand-in for a sound card: PulseAudio with a null sink, so that javax.sound's
# AudioSystem.getClip() gets a line ("default" through ALSA's pulse plugin) that plays
# in real time on a machine with no sound hardware. Its monitor can be recorded with parec.
set -eu
if ! command -v pulseaudio >/dev/null || ! command -v pactl >/dev/null \
        || [ ! -e /usr/share/alsa/alsa.conf.d/pulse.conf ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq
    apt-get install -y -qq pulseaudio pulseaudio-utils libasound2-plugins >/dev/null
fi
if ! pactl info >/dev/null 2>&1; then
    # Под root PulseAudio только предупреждает; без --system это обычный демон сессии.
    pulseaudio -D --exit-idle-time=-1 -n \
        --load="module-null-sink sink_name=soundcraft" \
        --load=module-native-protocol-unix 2>&1 | grep -v "not intended to be run as root" || true
    for _ in $(seq 50); do pactl info >/dev/null 2>&1 && break; sleep 0.1; done
fi
# Тихий поток держит часы null sink на малой задержке: без него каждый новый поток ждёт
# длинного холостого блока sink и звучит с опозданием (после паузы или перемотки — секунды).
if ! pgrep -f soundcraft-keepalive >/dev/null; then
    setsid pacat --latency-msec=20 --raw --stream-name=soundcraft-keepalive /dev/zero \
        </dev/null >/dev/null 2>&1 &
fi
pactl info | grep -E "^(Server Name|Default Sink)"
