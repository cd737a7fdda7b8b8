-- Box stand-in data that the demo database does not carry: the box's identity, user passwords,
-- password-protected devices, scenario tasks, the door-phone, sounds, colour-bulb groups and
-- scenes, and the audio players' media. Read by standin.box with demo.sql.

CREATE TABLE BoxInfo (Name TEXT, Uuid TEXT, Version TEXT, BoxType INTEGER, System INTEGER, SoftwareType INTEGER, UpdateVersion TEXT);
INSERT INTO BoxInfo VALUES ('Home box', '5a0c3e1d-7b2f-4c86-9d41-2e6f8a9b0c11', '150', 2, 1, 1, '151');

CREATE TABLE BoxUserPassword (UserKey TEXT, Password TEXT);
INSERT INTO BoxUserPassword VALUES ('USER_1', '1234');

CREATE TABLE BoxProtectedDevice (DeviceKey TEXT, Password TEXT);
INSERT INTO BoxProtectedDevice VALUES ('DEVC_12', '0000');
INSERT INTO BoxProtectedDevice VALUES ('DEVC_18', '0000');

CREATE TABLE BoxScenario (ScenarioKey TEXT, Visible INTEGER, StartType TEXT, Living INTEGER);
INSERT INTO BoxScenario VALUES ('DEVC_17', 1, 'MANUAL', 1);

CREATE TABLE BoxScenarioTask (TaskKey TEXT, ScenarioKey TEXT, OrderView INTEGER, ActionKey TEXT, Offset INTEGER);
INSERT INTO BoxScenarioTask VALUES ('TASK_1', 'DEVC_17', 1, 'ACTION_3', 0);
INSERT INTO BoxScenarioTask VALUES ('TASK_2', 'DEVC_17', 2, 'ACTION_4', 0);

CREATE TABLE BoxVisiophone (VisioKey TEXT, Label TEXT, ModelClsid TEXT, Type TEXT, SipAddress TEXT, SoundKey TEXT, CameraKey TEXT);
INSERT INTO BoxVisiophone VALUES ('VISIO_1', 'Front door', 'CLSID-VISIO-MODL-MOBOTIX-T24S', 'SIP', 'door@127.0.0.1', 'SOUND_1', 'CAM_1');

CREATE TABLE BoxSound (SoundKey TEXT, Label TEXT, Hertz INTEGER);
INSERT INTO BoxSound VALUES ('SOUND_1', 'Door bell', 880);

CREATE TABLE BoxHueLight (LightId TEXT, DeviceKey TEXT, Label TEXT, IsOn INTEGER, Brightness INTEGER, Rgb TEXT);
INSERT INTO BoxHueLight VALUES ('1', 'DEVC_4', 'Bulb 1', 1, 200, '3366CC');
INSERT INTO BoxHueLight VALUES ('2', 'DEVC_4', 'Bulb 2', 0, 120, 'FF8000');

CREATE TABLE BoxHueGroup (GroupId TEXT, DeviceKey TEXT, Label TEXT, LightIds TEXT);
INSERT INTO BoxHueGroup VALUES ('1', 'DEVC_4', 'Kitchen bulbs', '1,2');

CREATE TABLE BoxHueScene (SceneId TEXT, DeviceKey TEXT, Label TEXT, LightIds TEXT);
INSERT INTO BoxHueScene VALUES ('S1', 'DEVC_4', 'Dinner', '1,2');

-- the audio players' library: SONG (in an album), STATION and INPUT media
CREATE TABLE BoxMedia (MediaKey TEXT, Type TEXT, Title TEXT, Artist TEXT, Album TEXT);
INSERT INTO BoxMedia VALUES ('M1', 'SONG', 'Morning tune', 'House band', 'Daybreak');
INSERT INTO BoxMedia VALUES ('M2', 'SONG', 'Evening tune', 'House band', 'Daybreak');
INSERT INTO BoxMedia VALUES ('M3', 'STATION', 'City radio', NULL, NULL);
INSERT INTO BoxMedia VALUES ('M4', 'SONG', 'Kitchen song', 'Cooks', 'Recipes');
INSERT INTO BoxMedia VALUES ('M5', 'INPUT', 'Line in', NULL, NULL);

CREATE TABLE BoxFavorite (DeviceKey TEXT, MediaKey TEXT);
INSERT INTO BoxFavorite VALUES ('DEVC_14', 'M3');

CREATE TABLE BoxPlaylist (PlaylistKey TEXT, DeviceKey TEXT, Name TEXT, MediaKeys TEXT);
INSERT INTO BoxPlaylist VALUES ('PL_1', 'DEVC_14', 'Cooking', 'M4,M1');

-- players grouped with a coordinator; a player in no group plays alone
CREATE TABLE BoxGroup (GroupId TEXT, CoordinatorKey TEXT, Members TEXT);
INSERT INTO BoxGroup VALUES ('G1', 'DEVC_14', 'DEVC_14');

CREATE TABLE BoxQueue (DeviceKey TEXT, Position INTEGER, MediaKey TEXT);
INSERT INTO BoxQueue VALUES ('DEVC_13', 1, 'M1');
INSERT INTO BoxQueue VALUES ('DEVC_13', 2, 'M2');
INSERT INTO BoxQueue VALUES ('DEVC_14', 1, 'M4');

CREATE TABLE BoxHistory (DeviceKey TEXT, StateClsid TEXT, Unit TEXT, Base REAL, Amplitude REAL);
INSERT INTO BoxHistory VALUES ('DEVC_16', 'CLSID-STATE-TEMPERATURE', '°C', 19.5, 3);
INSERT INTO BoxHistory VALUES ('DEVC_15', 'CLSID-STATE-POWER', 'W', 850, 400);
INSERT INTO BoxHistory VALUES ('DEVC_6', 'CLSID-STATE-AMBIANT-TEMPERATURE', '°C', 20.5, 2);
