// game: Demo Game
// Stand-in game content served by the entry server (standin.EntryServer zips this folder into <main>_ob).
// The line below lists every other file of the bundle with its MD5; the entry server writes it when it builds the bundle.
<script>//
// version: 1.0.0
// start: js/game.js
