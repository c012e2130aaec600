-- Schema of the GameStats SQLite database (~/gamestats/gamestats.db), see the entities in model.sqlite.
CREATE TABLE IF NOT EXISTS sessiontable (
    id INTEGER PRIMARY KEY,
    gamesession TEXT,
    column0 TEXT,
    column1 TEXT,
    column2 TEXT,
    column3 TEXT,
    column4 TEXT,
    column5 TEXT,
    column6 TEXT,
    column7 TEXT,
    column8 TEXT,
    column9 TEXT,
    column10 TEXT,
    column11 TEXT,
    column12 TEXT,
    column13 TEXT,
    column14 TEXT,
    column15 TEXT,
    column16 TEXT,
    column17 TEXT,
    column18 TEXT,
    column19 TEXT,
    column20 TEXT,
    column21 TEXT,
    column22 TEXT,
    column23 TEXT,
    created TEXT,
    updated TEXT
);
CREATE TABLE IF NOT EXISTS spieler (
    id INTEGER PRIMARY KEY,
    name TEXT,
    vorname TEXT,
    nickname TEXT,
    fk_spielgruppe INTEGER NOT NULL DEFAULT 0,
    created TEXT,
    updated TEXT,
    deleted INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS spielgruppe (
    id INTEGER PRIMARY KEY,
    name TEXT,
    created TEXT,
    updated TEXT,
    deleted INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS gamestats (
    id INTEGER PRIMARY KEY,
    gamesession TEXT NOT NULL,
    fk_spielgruppe INTEGER NOT NULL,
    fk_sessiontable INTEGER,
    sessionheader TEXT NOT NULL,
    created TEXT,
    updated TEXT,
    deleted INTEGER NOT NULL DEFAULT 0,
    closed INTEGER NOT NULL DEFAULT 0
);
