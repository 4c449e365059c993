// Stand-in game code of the demo bundle: plain text the shell checks by MD5 after unpacking.
var DemoGame = { title: "Demo Game", scenes: ["title", "town", "battle"] };
