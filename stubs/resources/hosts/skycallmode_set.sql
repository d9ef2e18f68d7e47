-- Stand-in schema of the maker's call settings provider (SKYCallmode), served by HostProvider:
-- name/value rows, created with the defaults of the settings that are read.
CREATE TABLE skycallmode (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT NOT NULL,
    value TEXT
);
INSERT INTO skycallmode (name, value) VALUES ('kt_hd_voice_onoff', '0');
