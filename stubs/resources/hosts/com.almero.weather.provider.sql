-- Stand-in schema of the weather app's provider, served by HostProvider: one row per location
-- (LocationCode "cityId:current_location" for the current one), temperatures in Celsius as text,
-- WeatherIcon the weather code 1..44.
CREATE TABLE weatherInfo (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    LocationCode TEXT,
    CityName TEXT,
    WeatherIcon TEXT,
    WeatherText TEXT,
    C_Temperature TEXT,
    C_DayHighTemperature1 TEXT,
    C_DayLowTemperature1 TEXT,
    C_NightHighTemperature1 TEXT,
    C_NightLowTemperature1 TEXT
);
