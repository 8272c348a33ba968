CREATE DATABASE IF NOT EXISTS tpservlet_02;
USE tpservlet_02;

CREATE TABLE IF NOT EXISTS user (
  iduser INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  pswd CHAR(40) NOT NULL,
  available TINYINT(1) NOT NULL DEFAULT 0
);

-- une ligne par message ; les messages d'une conversation partagent idConversation
CREATE TABLE IF NOT EXISTS Conversation (
  idConversation INT NOT NULL,
  iduser1 INT NOT NULL,
  iduser2 INT NOT NULL,
  time DATETIME NOT NULL,
  message TEXT NOT NULL
);

CREATE USER IF NOT EXISTS 'DB_USER'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
CREATE USER IF NOT EXISTS 'DB_USER'@'%' IDENTIFIED BY 'DB_PASSWORD';
GRANT ALL PRIVILEGES ON tpservlet_02.* TO 'DB_USER'@'localhost', 'DB_USER'@'%';
