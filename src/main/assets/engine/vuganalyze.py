"""Link analysis of VideoUGet.

Run by the app's shell in files/home as `python3 files/engine/vuganalyze.py '<link>'`, next to
yt-dlp's package. yt-dlp extracts the link without downloading and prints its progress as usual
(the app stops a batch as soon as it prints "Downloading item N of M"). The outcome goes to
analyzeInfo.txt in the working directory: the result as JSON (AnalyzeDTO), or the error on one line
starting with "ERROR:".
"""
import json
import os
import sys

sys.path.insert(0, os.path.dirname(os.path.realpath(__file__)))

import yt_dlp  # noqa: E402

RESULT_FILE = 'analyzeInfo.txt'

# The extension of the audio that merges with a video extension into a single container.
AUDIO_FOR_VIDEO = {'mp4': 'm4a', '3gp': 'm4a', 'webm': 'webm'}


def size_of(fmt):
    return int(fmt.get('filesize') or fmt.get('filesize_approx') or 0)


def pick_audio(audios, video_ext):
    """The best audio for a video: the last one (yt-dlp orders formats worst to best) whose
    extension merges with it, else the last one."""
    wanted = AUDIO_FOR_VIDEO.get(video_ext)
    for fmt in reversed(audios):
        if fmt.get('ext') == wanted:
            return fmt
    return audios[-1]


def build_formats(info):
    """One choice per height, ascending, so the last one is the best, after one audio choice.
    A choice's format is the -f spec for the download: the format id, or "video,audio" for a video
    without sound (a comma, so yt-dlp writes two files that the app merges)."""
    audios, candidates = [], []
    for fmt in info.get('formats') or []:
        vcodec, acodec = fmt.get('vcodec'), fmt.get('acodec')
        if vcodec == 'none' and acodec == 'none':
            continue  # storyboards and other images
        if vcodec == 'none':
            audios.append(fmt)
        else:
            candidates.append(fmt)

    by_height = {}
    for fmt in candidates:
        choice = {'type': 0, 'height': int(fmt.get('height') or 0), 'size': size_of(fmt),
                  'format': fmt['format_id'], 'video_format_id': fmt['format_id'], 'audio_format_id': ''}
        if fmt.get('acodec') == 'none' and audios:
            audio = pick_audio(audios, fmt.get('ext'))
            choice['format'] = fmt['format_id'] + ',' + audio['format_id']
            choice['audio_format_id'] = audio['format_id']
            choice['size'] = size_of(fmt) + size_of(audio) if size_of(fmt) and size_of(audio) else 0
        by_height[choice['height']] = choice
    formats = [by_height[height] for height in sorted(by_height)]

    if audios:
        audio = audios[-1]
        formats.insert(0, {'type': 1, 'height': 0, 'size': size_of(audio), 'format': audio['format_id'],
                           'video_format_id': '', 'audio_format_id': audio['format_id']})
    return formats


def locale_tags(info):
    tags = [info.get('language')] + [fmt.get('language') for fmt in info.get('formats') or []]
    return ','.join(sorted({tag for tag in tags if tag}))


def to_dto(info):
    return {
        'id': info.get('id'),
        'title': info.get('title'),
        'thumbnail': info.get('thumbnail'),
        'extractor': info.get('extractor_key') or info.get('extractor'),
        'duration': int(info.get('duration') or 0),
        'album': info.get('album'),
        'artist': info.get('artist'),
        'track': info.get('track'),
        'locale_tags': locale_tags(info),
        'formats': build_formats(info),
    }


def write_result(text):
    with open(RESULT_FILE, 'w', encoding='utf-8') as result:
        result.write(text)


def main():
    options = {'no_color': True, 'noprogress': True}
    try:
        with yt_dlp.YoutubeDL(options) as ydl:
            info = ydl.extract_info(sys.argv[1], download=False)
        write_result(json.dumps(to_dto(info), ensure_ascii=False))
    except yt_dlp.utils.DownloadError as e:
        # One line: the app matches the whole text against "^ERROR:.*Unsupported URL:.*".
        write_result(' '.join(str(e).split('\n')))


if __name__ == '__main__':
    main()
