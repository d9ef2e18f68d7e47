-- Stand-in schema of the to-do app's provider, served by HostProvider: its tasks (the Tasks API's
-- fields, due and completed in milliseconds, due -1 when there is none) and their links.
CREATE TABLE tasks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    id TEXT,
    kind TEXT,
    etag TEXT,
    title TEXT,
    updated INTEGER NOT NULL DEFAULT 0,
    selflink TEXT,
    parent TEXT,
    position TEXT,
    notes TEXT,
    status TEXT NOT NULL DEFAULT 'needsAction',
    due INTEGER NOT NULL DEFAULT -1,
    completed INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0,
    hidden INTEGER NOT NULL DEFAULT 0,
    listid TEXT,
    priority INTEGER NOT NULL DEFAULT 0,
    alarmstate INTEGER NOT NULL DEFAULT 0,
    alarmminutes INTEGER NOT NULL DEFAULT 0,
    accounttype TEXT,
    accountname TEXT
);
CREATE TABLE links (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    taskid TEXT,
    type TEXT,
    description TEXT,
    link TEXT
);
