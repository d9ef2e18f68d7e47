-- The settings oracle: one row a key; Util_SkyOracle.setValue always inserts, so a new value replaces the key's row.
CREATE TABLE SkySettingsOracle (_id INTEGER PRIMARY KEY AUTOINCREMENT, _name TEXT UNIQUE ON CONFLICT REPLACE, _value TEXT, _isPro TEXT);
