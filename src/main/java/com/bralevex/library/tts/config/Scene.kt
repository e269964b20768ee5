package com.bralevex.library.tts.config

/** Where a spoken text comes from; a barrier set on a scene silences that scene only. */
enum class Scene {
    Application,
    Push,
    Navigation
}
