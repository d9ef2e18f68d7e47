-- The maker's contacts extras (authority "skycontacts"): the legacy speed dial table, read by slot
-- through speeddialvalue/<slot>.
CREATE TABLE speeddial (_id INTEGER PRIMARY KEY AUTOINCREMENT, value INTEGER, rawcontact_id INTEGER, data_id INTEGER, number TEXT);
CREATE VIEW speeddialvalue AS SELECT * FROM speeddial;
-- route speeddialvalue: value = ?1
