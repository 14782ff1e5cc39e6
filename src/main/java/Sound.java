final class Sound {
}
