// The script that the browser injects into pages (WebBrowser.jsLibraryPath + "ibfunctions.js").
// It reports the page's video and audio sources as JSON lines on the console, in the form that
// VideoWebChromeClient.handleConsoleMessage reads: "functionsLoaded" once, "videoList" for every
// media element found, "videoPlaying" when one starts to play.
(function () {
    if (window.ibFindAllVideos) {
        return;
    }

    function send(message) {
        console.log(JSON.stringify(message));
    }

    function tracksOf(media) {
        var tracks = [];
        var list = media.getElementsByTagName('track');
        for (var i = 0; i < list.length; i++) {
            if (list[i].src) {
                tracks.push(list[i].src);
            }
        }
        return tracks;
    }

    function sourcesOf(media) {
        var sources = [];
        if (media.src) {
            sources.push({source: media.src, mimeType: media.getAttribute('type')});
        }
        var list = media.getElementsByTagName('source');
        for (var i = 0; i < list.length; i++) {
            if (list[i].src) {
                sources.push({source: list[i].src, mimeType: list[i].type || null, label: list[i].getAttribute('label')});
            }
        }
        return sources;
    }

    function onPlaying(event) {
        var media = event.target;
        send({type: 'videoPlaying', video: media.currentSrc || media.src, from: location.href,
            title: document.title, poster: media.poster || null, textTracks: tracksOf(media),
            currentTime: Math.floor(media.currentTime),
            duration: isFinite(media.duration) ? Math.floor(media.duration) : null});
    }

    window.ibFindAllVideos = function () {
        var found = [];
        var media = document.querySelectorAll('video, audio');
        for (var i = 0; i < media.length; i++) {
            if (!media[i].ibWatched) {
                media[i].ibWatched = true;
                media[i].addEventListener('playing', onPlaying);
            }
            var sources = sourcesOf(media[i]);
            if (sources.length > 0) {
                found.push({poster: media[i].poster || null, sources: sources, textTracks: tracksOf(media[i])});
            }
        }
        if (found.length > 0) {
            send({type: 'videoList', from: location.href, title: document.title, videoList: found});
        }
    };

    window.ibPauseAllVideos = function () {
        var media = document.querySelectorAll('video, audio');
        for (var i = 0; i < media.length; i++) {
            media[i].pause();
        }
    };

    // Videos that play inside an element whose id or class names an ad are run to their end.
    window.ibSkipAds = function () {
        var media = document.querySelectorAll('video');
        for (var i = 0; i < media.length; i++) {
            for (var e = media[i].parentElement; e; e = e.parentElement) {
                if (/(^|[-_ ])ads?([-_ ]|$)/i.test((e.id || '') + ' ' + (e.className || '')) && isFinite(media[i].duration)) {
                    media[i].currentTime = media[i].duration;
                    break;
                }
            }
        }
    };

    send({type: 'functionsLoaded'});
})();
