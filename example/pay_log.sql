-- Sample input of DailyPayJob: run with  mariadb xlstat < example/pay_log.sql
CREATE TABLE IF NOT EXISTS pay_log (game_id VARCHAR(20) NOT NULL, pay_date DATE NOT NULL, amount INT NOT NULL);
DELETE FROM pay_log WHERE pay_date = '2026-12-01';
INSERT INTO pay_log VALUES ('g1', '2026-12-01', 30), ('g1', '2026-12-01', 12), ('g2', '2026-12-01', 8);
